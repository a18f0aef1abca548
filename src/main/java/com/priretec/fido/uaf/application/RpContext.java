package com.priretec.fido.uaf.application;

import com.google.gson.JsonSyntaxException;
import com.dalleria.touchen.onepass.sdk.tokenmanager.AesCipher;

public class RpContext {
	private String deviceId;
	private String userName;
	private String trID;
	private String facetId;
	private String registrationData;
	private String transactionText;

	public String getDeviceId() {
		return this.deviceId;
	}
	
	public void setDeviceId(String val) {
		this.deviceId = val;
	}
	
	public String getUserName() {
		return this.userName;
	}
	
	public void setUserName(String val) {
		this.userName = val;
	}
	
	public String getTrID() {
		return this.trID;
	}
	
	public void setTrID(String val) {
		this.trID = val;
	}
	
	public String getFacetId() {
		return this.facetId;
	}
	
	public void setFacetId(String val) {
		this.facetId = val;
	}
	
	public String getRegistrationData() {
		return this.registrationData;
	}

	public void setRegistrationData(String registrationData) {
		this.registrationData = registrationData;
	}
	
	public String getTransactionText() {
		return transactionText;
	}
	
	public void setTransactionText(String transactionText) {
		this.transactionText = transactionText;
	}

	public static RpContext fromJSON(String json) throws Exception{
		try {
			return GJson.gson.fromJson(json, RpContext.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(AesCipher.decode(""));
		}
	}

	public boolean isEmpty() {
		return deviceId == null && userName == null && registrationData == null && transactionText == null;
	}

	public String toJSON() {
		return GJson.gson.toJson(this);
	}
}
