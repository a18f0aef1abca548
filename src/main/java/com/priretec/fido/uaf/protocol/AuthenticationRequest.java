/*
 * Models one authentication request message. The constructor labels the header with operation
 * "Auth", setters fill in the challenge, transactions and policy, and validate checks the result
 * before it is sent. The JSON form is a one-element array, and fromJson reads such an array back
 * into this object.
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.auth.crypto.CryptoHelper;
import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.uaf.util.ObjectCheck;
import com.priretec.fido.uaf.application.GJson;

public class AuthenticationRequest implements UAFObject {
	@Override
	public void validate() throws InvalidException {
		// The header presence check runs before header.validate, so a missing header raises
		// InvalidException rather than a NullPointerException; transaction is not checked and may
		// stay null.
		ObjectCheck check = new ObjectCheck(this.getClass().getName());
		check.setObj(header);
		check.checkPresent();
		header.validate();

		check.setObj(challenge);
		check.checkPresent();
		check.checkNotEmpty();

		check.setObj(policy);
		check.checkPresent();
	}

	private OperationHeader header;
	private String challenge;
	private Transaction[] transaction;
	private Policy policy;

	public AuthenticationRequest() {
		header = new OperationHeader();
		header.setOp("Auth");
	}

	@Override
	public String toJson() {
		AuthenticationRequest[] requests = new AuthenticationRequest[1];
		requests[0] = this;
		return GJson.gson.toJson(requests);
	}

	@Override
	public void fromJson(String json) throws InvalidException {
		// Only element 0 is copied; extra elements are ignored, and an empty array throws
		// ArrayIndexOutOfBoundsException.
		AuthenticationRequest[] requests = GJson.gson.fromJson(json, AuthenticationRequest[].class);
		this.header = requests[0].getHeader();
		this.challenge = requests[0].getChallenge();
		this.transaction = requests[0].getTransaction();
		this.policy = requests[0].getPolicy();
	}

	public OperationHeader getHeader() {
		return header;
	}

	public void setHeader(OperationHeader h) {
		header = h;
	}

	public String getChallenge() {
		return challenge;
	}

	/**
	 * The stored challenge is always the Base64URL text of the bytes, never the raw bytes; a null
	 * argument selects a fresh random value instead.
	 */
	public void setChallenge(byte[] challenge) {
		
		
		if(challenge == null){
			// no challenge given: generate 32 random bytes
			byte[] challengeBytes = new byte[32];
			try {
				CryptoHelper.generateRandom(challengeBytes);
			} catch (AuthException e) {
				e.printStackTrace();
			}
			this.challenge = Base64URLHelper.encodeUrlToString(challengeBytes);
		}else{
			this.challenge = Base64URLHelper.encodeUrlToString(challenge);
		}
		
	}

	public Transaction[] getTransaction() {
		return transaction;
	}

	public void setTransaction(Transaction[] t) {
		transaction = t;
	}

	public Policy getPolicy() {
		return policy;
	}

	public void setPolicy(Policy p) {
		policy = p;
	}

	/**
	 * Writes into whatever header is current, so it must follow any setHeader call that replaces
	 * the header.
	 */
	public void setAppId(String appID) {
		this.header.setAppID(appID);
	}

}
