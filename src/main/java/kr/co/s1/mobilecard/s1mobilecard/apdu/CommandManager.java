/*
 * Owns one ResAPDU and six request parsers, builds the authentication response through the
 * ResAPDU, and loads a key file through the native JniS1Pass wrapper. Callers can replace the
 * ResAPDU with setResAPDU; setResApdu and getAuthenticationValue both act on whichever instance is
 * current.
 */
package kr.co.s1.mobilecard.s1mobilecard.apdu;

import android.content.Context;

import kr.co.s1.mobilecard.s1mobilecard.JniS1Pass;
import kr.co.s1.mobilecard.s1mobilecard.Logger;
import kr.co.s1.mobilecard.s1mobilecard.apdu.request.ReqCompleteTransaction;
import kr.co.s1.mobilecard.s1mobilecard.apdu.request.ReqExternalAuth;
import kr.co.s1.mobilecard.s1mobilecard.apdu.request.ReqInitTrans;
import kr.co.s1.mobilecard.s1mobilecard.apdu.request.ReqInternalAuth;
import kr.co.s1.mobilecard.s1mobilecard.apdu.request.ReqReadData;
import kr.co.s1.mobilecard.s1mobilecard.apdu.request.ReqSelectFile;
import kr.co.s1.mobilecard.s1mobilecard.apdu.response.ResAPDU;
import kr.co.s1.mobilecard.s1mobilecard.apdu.set.S1HeaderSet;

public class CommandManager {

	
	private ResAPDU resAPDU=null;
	private ReqSelectFile reqSelectFile=null;
	private ReqInitTrans reqInitTrans=null;
	private ReqInternalAuth reqInternalAuth=null;
	private ReqExternalAuth reqExternalAuth=null;
	private ReqCompleteTransaction reqCompleteTransaction=null;
	private ReqReadData reqReadData=null;
	
	protected Context context;
	
	public void setResApdu(byte[] _resApdu, String sitekey, String CardNum, int Degree){
		resAPDU.setResApdu(_resApdu, sitekey, CardNum, Degree);
	}
	
	/**
	 * A card number that is not exactly 13 characters returns result 11 with a null APDU without
	 * touching resAPDU; a null card number throws NullPointerException instead.
	 */
	public CommandResult getAuthenticationValue(byte[] _resApdu, String sitekey, String CardNum, int Degree) {
		CommandResult result = new CommandResult();
		
		if(CardNum.length() != 13){
			result.setresponseApdu(null);
			result.setResult(11);
			return result;
		}
		
		result.setresponseApdu(resAPDU.makeCommandAPDU(_resApdu,sitekey, CardNum, Degree));
		// The result code is read after makeCommandAPDU returns, so it reflects whatever that call
		// left in error_code.
		result.setResult(resAPDU.error_code);
		
		return result;
	}
	
	public int loadKeyFile(String keyfile) {
		// A new JniS1Pass is made on each call, and its return value is passed back unchanged; the
		// key file path is also handed to Logger.e.
		JniS1Pass jniS1Pass = new JniS1Pass();
		Logger.e("DEV","++ loadKeyFile strKeyFile : " + keyfile);
		return jniS1Pass.loadKeyFile(keyfile);
	}
	
	public void setResAPDU(ResAPDU resApdu) {
		this.resAPDU = resApdu;
	}

	public CommandManager(Context context) {
		this.context = context;
		
		resAPDU = new ResAPDU(context);
		// Each parser is built with type 0, so only CLA, INS, P1 and P2 are read from the header
		// constants. Those constants therefore need at least four bytes, or construction fails.
		reqSelectFile = new ReqSelectFile(S1HeaderSet.APDU_SELECT_FILE, 0);
		reqInitTrans = new ReqInitTrans(S1HeaderSet.APDU_INIT_TRANS, 0);
		reqInternalAuth = new ReqInternalAuth(S1HeaderSet.APDU_INTERNAL_AUTH, 0);
		reqExternalAuth = new ReqExternalAuth(S1HeaderSet.APDU_EXTERNAL_AUTH, 0);
		reqCompleteTransaction = new ReqCompleteTransaction(S1HeaderSet.APDU_COMPLETE_TRANSACTION, 0);
		reqReadData = new ReqReadData(S1HeaderSet.APDU_READ_DATA, 0);
		 
	}

	public ReqSelectFile getReqSelectFile() {
		return reqSelectFile;
	}

	public ReqInitTrans getReqInitTrans() {
		return reqInitTrans;
	}

	public ReqInternalAuth getReqInternalAuth() {
		return reqInternalAuth;
	}

	public ReqExternalAuth getReqExternalAuth() {
		return reqExternalAuth;
	}

	public ReqCompleteTransaction getReqCompleteTransaction() {
		return reqCompleteTransaction;
	}

	public ReqReadData getReqReadData() {
		return reqReadData;
	}
}
