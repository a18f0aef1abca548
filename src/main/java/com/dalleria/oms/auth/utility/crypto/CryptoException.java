/*
 * A ParseException subtype whose int constructor uses the code's decimal text as the message.
 */
package com.dalleria.oms.auth.utility.crypto;

public class CryptoException extends ParseException {

	private static final long VERSION = 1L;

	public CryptoException() {
		super();
	}

	public CryptoException(String s) {
		super(s);
	}

	public CryptoException(int serr) {
		super(Integer.toString(serr));
	}
}
