package com.priretec.fido.uaf.exception;

public class TlvException extends Exception {
	private int errorCode;

	public TlvException() {
		super();
	}

	public TlvException(String message) {
		super(message);
	}

	public TlvException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
