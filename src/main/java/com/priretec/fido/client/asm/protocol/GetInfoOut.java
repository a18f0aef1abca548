package com.priretec.fido.client.asm.protocol;

import com.priretec.fido.uaf.protocol.AuthenticatorInfo;

public class GetInfoOut {
	private AuthenticatorInfo[] Authenticators;

	public AuthenticatorInfo[] getAuthenticators() {
		return Authenticators;
	}
}
