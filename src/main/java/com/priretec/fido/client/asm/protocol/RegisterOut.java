package com.priretec.fido.client.asm.protocol;

import com.priretec.fido.uaf.protocol.Extension;

public class RegisterOut {
	private String assertion;
	private String assertionScheme;
	private Extension[] exts;

	public String getAssertion() {
		return assertion;
	}

	public Extension[] getExts() {
		return exts;
	}
}
