package com.priretec.fido.uaf.protocol;

public class DeregisterAuthenticator {
	public String aaid;
	public String keyID;
}
