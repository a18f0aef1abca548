/*
 * Builds the body of the "identityConfirmation" request, carrying uid, request time, login id and
 * device MAC. toJSON and getObject write it and fromJSON reads it back, all through
 * JsonHelper.gson.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.google.gson.JsonSyntaxException;
import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

public class IdentityConfirmationContext implements JsonConvertible {
	private String command = "identityConfirmation";
	private String uid;
	private String signReqDt;
	private String loginId;
	private String deviceMac;

	public String getCommand() {
		return command;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	/**
	 * Set UID
	 *
	 * @param uid
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Get UID
	 *
	 * @return uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * 요청시간
	 */
	public String getSignReqDt() {
		return signReqDt;
	}
	public void setSignReqDt(String signReqDt) {
		this.signReqDt = signReqDt;
	}

	@Override
	public String toJSON() {
		return JsonHelper.gson.toJson(this);
	}

	/**
	 * Rethrows JsonSyntaxException as a plain Exception holding only its message, so the original
	 * cause is not attached. Gson returns null for null or empty input, so the result can be null.
	 * A command key in the input replaces the default command.
	 */
	public static IdentityConfirmationContext fromJSON(String jsonString) throws Exception {
		IdentityConfirmationContext context = null;

		// deserialization
		try {
			context = JsonHelper.gson.fromJson(jsonString, IdentityConfirmationContext.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(e.getMessage());
		}

		return context;
	}

	@Override
	public Object getObject() {
		return JsonHelper.gson.toJsonTree(this);
	}

}
