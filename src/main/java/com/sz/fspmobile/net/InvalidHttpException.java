/*
 * Raised by HttpConnection.post for a null URL, an unsupported encoding or any wrapped exception
 * during the exchange; it extends Throwable directly, so catch (Exception) blocks do not catch it.
 */
package com.sz.fspmobile.net;

public class InvalidHttpException extends Throwable {

	// ////////////////////////////////////////////////////////////////////////
	// public methods

	public InvalidHttpException() {
		super();
	}

	public InvalidHttpException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidHttpException(Throwable throwable) {
		super(throwable);
	}

	public InvalidHttpException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
