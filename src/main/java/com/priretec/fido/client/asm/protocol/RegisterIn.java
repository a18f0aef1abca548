package com.priretec.fido.client.asm.protocol;

public class RegisterIn {
	private String appID;
	private String username;
	private String finalChallenge;
	private Short attestationType;

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setFinalChallenge(String finalChallenge) {
		this.finalChallenge = finalChallenge;
	}

	public void setAttestationType(Short attestationType) {
		this.attestationType = attestationType;
	}
}
