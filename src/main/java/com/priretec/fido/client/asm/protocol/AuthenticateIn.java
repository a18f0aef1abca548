package com.priretec.fido.client.asm.protocol;

import com.priretec.fido.uaf.protocol.Transaction;

public class AuthenticateIn {
	private String appID;
	private String[] keyIDs;
	private String finalChallenge;
	private Transaction[] transaction;

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setKeyIDs(String[] keyIDs) {
		this.keyIDs = keyIDs;
	}

	public void setFinalChallenge(String finalChallenge) {
		this.finalChallenge = finalChallenge;
	}

	public void setTransaction(Transaction[] transaction) {
		this.transaction = transaction;
	}
}
