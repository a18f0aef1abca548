/*
 * Builds the JSON body for a trResultConfirm call. The constructor fixes command and bizReqType,
 * callers set the service and user identifiers and the session key, and toJson writes all seven
 * values into an org.json JSONObject and returns its text.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.auth.crypto.SignatureVerifier;

import org.json.JSONException;
import org.json.JSONObject;

public class OnePassContext implements JsonConvertible {

	public static final String param_resultcode = "resultCode";

	public static final String result_ok = "";

	public OnePassContext() {
		command = "trResultConfirm";
		bizReqType = "app";
	}

	/**
	 * Final and assigned only in the constructor, so every instance sends the same command and
	 * request type.
	 */
	final String command;
	final String bizReqType;
	private String svcTrId;
	private String siteId;
	private String svcId;
	private String loginId;
	private String sessionKey;

	public void setSvcTrId(String svcTrId) {
		this.svcTrId = svcTrId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public void setSvcId(String svcId) {
		this.svcId = svcId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	/**
	 * Keys come from helper calls, except sessionKey, which is a literal. A null value leaves its
	 * key out, because JSONObject.put with null removes the key. If any put throws JSONException,
	 * the exception is swallowed and result_ok is returned instead of JSON.
	 */
	public String toJson() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SignatureVerifier.unscramble(""), command);
			jsonObject.put(SendUAFResponse.unscramble(""), bizReqType);
			jsonObject.put(SignatureVerifier.unscramble(""), svcTrId);
			jsonObject.put(SendUAFResponse.unscramble(""), siteId);
			jsonObject.put(SignatureVerifier.unscramble(""), svcId);
			jsonObject.put(SendUAFResponse.unscramble(""), loginId);
			jsonObject.put("sessionKey", sessionKey);
			return jsonObject.toString();
		} catch (JSONException e) {
		}

		return result_ok;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

}
