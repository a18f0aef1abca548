package com.priretec.fido.client.asm.protocol;

public class DeregisterIn {
	private String appID;
	private String keyID;

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setKeyID(String keyID) {
		this.keyID = keyID;
	}
}
