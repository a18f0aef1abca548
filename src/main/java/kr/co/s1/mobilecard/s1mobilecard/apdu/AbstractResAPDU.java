/*
 * Base for response-APDU builders. setResApdu stores the incoming bytes, site key, card number and
 * degree, then calls the subclass hook checkIns, then sets error_code to 1. Subclasses supply
 * makeCommandAPDU; createCommandAPDU returns null unless overridden.
 */
package kr.co.s1.mobilecard.s1mobilecard.apdu;

import android.content.Context;

public abstract class AbstractResAPDU extends AbstractStateMachine {
	protected byte[] resApdu;
	protected String strSiteKey;
	protected String strCardNum;
	protected String strKeyFile;
	protected int nDgree;
	protected int error_code;
	protected int cmd;
	
	/**
	 * Set only by the Context constructor; the no-argument constructor leaves it null.
	 */
	protected Context context;
	public void setResApdu(byte[] _resApdu, String sitekey, String CardNum, int Degree){
		resApdu=_resApdu;
		strSiteKey = sitekey;
		strCardNum = CardNum;
		nDgree = Degree;
		checkIns();
		error_code = 1;
	}
	
	public void setKeyFile(String keyfile) {
		strKeyFile = keyfile;
	}
	
	public AbstractResAPDU() {
	}

	public AbstractResAPDU(Context context) {
		this.context = context;
	}

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public abstract byte[] makeCommandAPDU(byte[] _resApdu, String sitekey, String CardNum, int Degree);
	protected abstract void checkIns();

	public byte[] createCommandAPDU() {
		return null;
	}
}
