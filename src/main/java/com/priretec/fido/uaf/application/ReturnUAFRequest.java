/*
 * Bundles a status code, a UAF request string, an operation name, a lifetime in milliseconds and a
 * custom challenge version. These are mapped to and from JSON through GJson.gson, and toString
 * gives a readable form.
 */
package com.priretec.fido.uaf.application;

import com.priretec.fido.uaf.processor.RegReq;
import com.priretec.fido.uaf.protocol.AttestationCertificateChain;
import com.google.gson.JsonSyntaxException;

public class ReturnUAFRequest {
	/**
	 * This is a primitive long, so a JSON document without this field yields 0 rather than null.
	 */
	private long statusCode;
	private String uafRequest;
	private String op;
	/**
	 * This is boxed, so it stays null when absent. The setter takes a primitive long, but
	 * getLifetimeMillis can still return null.
	 */
	private Long lifetimeMillis;
	private String customChallengeVersion;

	public Long getLifetimeMillis() {
		return lifetimeMillis;
	}

	public String getOp() {
		return op;
	}

	public long getStatusCode() {
		return statusCode;
	}

	public String getUafRequest() {
		return uafRequest;
	}

	public void setLifetimeMillis(long lifetimeMillis) {
		this.lifetimeMillis = lifetimeMillis;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public void setStatusCode(long statusCode) {
		this.statusCode = statusCode;
	}

	public void setUafRequest(String uafRequest) {
		this.uafRequest = uafRequest;
	}

	public static ReturnUAFRequest fromJSON(String json) throws Exception{
		try {
			// Malformed JSON becomes a plain Exception with a message from
			// AttestationCertificateChain.xorDecode, and the original cause is dropped.
			return GJson.gson.fromJson(json, ReturnUAFRequest.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(AttestationCertificateChain.xorDecode(""));
		}
	}

	public String toJSON() {
		return GJson.gson.toJson(this);
	}

	public String toString() {
		// customChallengeVersion is left out of this text, and a null lifetimeMillis is written as
		// null.
		StringBuilder sb = new StringBuilder();
		
		sb.append(RegReq.unscramble(""));
		sb.append(statusCode);
		
		sb.append(AttestationCertificateChain.xorDecode(""));
		sb.append(uafRequest);
		
		sb.append(RegReq.unscramble(""));
		sb.append(op);
		
		sb.append(AttestationCertificateChain.xorDecode(""));
		sb.append(lifetimeMillis);
		
		sb.append(RegReq.unscramble(""));
		
		return sb.toString();
	}

	public String getCustomChallengeVersion() {
		return customChallengeVersion;
	}

	public void setCustomChallengeVersion(String customChallengeVersion) {
		this.customChallengeVersion = customChallengeVersion;
	}
}
