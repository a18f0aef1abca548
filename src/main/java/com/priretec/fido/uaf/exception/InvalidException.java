package com.priretec.fido.uaf.exception;

public class InvalidException extends UAFException {
	public InvalidException(int errorCode, String message) {
		super(errorCode, message);
	}
}
