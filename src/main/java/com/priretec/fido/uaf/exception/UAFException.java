package com.priretec.fido.uaf.exception;

public class UAFException extends Exception {
	private int errorCode;
	private String extraInfo;

	public UAFException(int errorCode) {
		this(errorCode, null);
	}

	public UAFException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return getMessage();
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setFailedCount(String failedCount) {
		this.extraInfo = failedCount;
	}
}
