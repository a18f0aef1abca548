/*
 * Carries identifiers and transaction details for a FIDO operation as a plain JSON-mapped bean.
 * Unlike Authenticator, fromJSON is static and returns a new instance from GJson.gson. isEmpty
 * reports whether the content fields are all unset.
 */
package com.priretec.fido.uaf.application;

import com.google.gson.JsonSyntaxException;

public class FidoContext {
	private String userID;
	private String deviceID;
	private String trID;
	private String policyID;
	private String channelBinding;
	private String transactionText;
	private String facetId;

	public static FidoContext fromJSON(String json) throws Exception{
		try {
			return GJson.gson.fromJson(json, FidoContext.class);
		} catch (JsonSyntaxException e) {
			// A JsonSyntaxException is replaced by a plain Exception whose message comes from
			// StatusCode.decodeString, and the original exception is not attached as a cause.
			throw new Exception(StatusCode.decodeString(""));
		}
	}

	public String toJSON() {
		return GJson.gson.toJson(this);
	}

	public String getChannelBinding() {
		return channelBinding;
	}

	public void setChannelBinding(String channelBinding) {
		this.channelBinding = channelBinding;
	}

	public String getTransactionText() {
		return transactionText;
	}

	public void setTransactionText(String transactionText) {
		this.transactionText = transactionText;
	}

	public String getPolicyID() {
		return policyID;
	}

	public void setPolicyID(String policyID) {
		this.policyID = policyID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getTrID() {
		return trID;
	}

	public void setTrID(String trID) {
		this.trID = trID;
	}

	public String getFacetId() {
		return facetId;
	}

	public void setFacetId(String facetId) {
		this.facetId = facetId;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public boolean isEmpty() {
		// trID and facetId are not checked, so a context holding only those still counts as empty.
		return userID == null && deviceID == null && policyID == null
				&& transactionText == null && channelBinding == null;
	}

}
