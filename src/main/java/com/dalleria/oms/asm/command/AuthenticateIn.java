/*
 * Carries the input of an authenticate request, an application ID, optional key IDs, a final
 * challenge and transactions, and maps it to and from JSON with Gson. parse reads these field
 * names as keys, and toJson writes them back, leaving out any field that is null.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.context.LockStatusContext;

import java.util.Arrays;

public class AuthenticateIn {

	private String appID;
	private String[] keyIDs;
	private String finalChallenge;

	private Transaction[] transaction;

	public static AuthenticateIn parse(String json) throws Exception {

		Gson gson = new GsonBuilder().create();

		AuthenticateIn authenticateIn = null;

		try {
			// Fields missing from the JSON stay null, so callers check keyIDs and transaction
			// before use.
			authenticateIn = gson.fromJson(json, AuthenticateIn.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(LockStatusContext.unscrambleString(""));
		}

		return authenticateIn;
	}


	public String getAppID() {
		return appID;
	}


	public String getFinalChallenge() {
		return finalChallenge;
	}


	public String[] getKeyIDs() {
		return keyIDs;
	}


	public Transaction[] getTransaction() {
		return transaction;
	}


	public void setAppID(String appID) {
		this.appID = appID;
	}


	public void setFinalChallenge(String finalChallenge) {
		this.finalChallenge = finalChallenge;
	}


	public void setKeyIDs(String[] keyIDs) {
		this.keyIDs = keyIDs;
	}


	public void setTransaction(Transaction[] transaction) {
		this.transaction = transaction;
	}


	public String toJson() {
		Gson gson = new GsonBuilder().create();

		return gson.toJson(this);
	}


	public String toPrettyJson() {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		return gson.toJson(this);
	}

	@Override
	public String toString() {
		// Null arrays print as "null" through Arrays.toString; each Transaction is shown by its
		// own toString.
		return Extension.xorString("")
				+ appID
				+ LockStatusContext.unscrambleString("")
				+ Arrays.toString(keyIDs)
				+ Extension.xorString("")
				+ finalChallenge
				+ LockStatusContext.unscrambleString("")
				+ Arrays.toString(transaction)
				+ Extension.xorString("");
	}

}
