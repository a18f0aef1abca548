/*
 * Pairs a response APDU, null until set, with an int result code that starts at 1 until setResult
 * replaces it.
 */
package kr.co.s1.mobilecard.s1mobilecard.apdu;

public class CommandResult {

	private byte[] resAPDU = null;
	private int nResult = 1;
	
	public CommandResult() {
		
	}
	
	public void setResult(int Result) {
		nResult = Result;
	}
	
	public int getResult() {
		return nResult;
	}
	
	public void setresponseApdu(byte[] _resAPDU) {
		resAPDU = _resAPDU;
	}
	
	public byte[] responseApdu() {
		return resAPDU;
	}
}
