/*
 * Request body for the service registration command. command and bizReqType are fixed to
 * COMMAND_REG and "app" with no setters. Callers fill svcTrId, siteId, svcId, loginId, tranData,
 * appId, deviceId, verifyType and the nested OwnerInfoContext. toJSON serializes the current
 * values through the shared Gson instance, so a setter called after toJSON affects only later
 * output.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

public class RequestRegContext implements JsonConvertible {
	
	public static final String COMMAND_REG = "requestServiceRegist";
	private String command = COMMAND_REG;
	private String bizReqType = "app";
	private String svcTrId;
	private String siteId;
	private String svcId;
	private String loginId;
	private String tranData;
	private String appId;
	private String deviceId;
	private String verifyType;
	/**
	 * Held by reference, so changes made to the OwnerInfoContext after setOwnerInfo still reach
	 * the JSON.
	 */
	private OwnerInfoContext ownerInfo;
	
	public String getCommand() {
		return command;
	}
	
	public String getBizReqType() {
		return bizReqType;
	}
	
	public void setSvcTrId(String svcTrId) {
		this.svcTrId = svcTrId;
	}
	
	public String getSvcTrId() {
		return this.svcTrId;
	}
	
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	
	public String getSiteId() {
		return this.siteId;
	}
	
	public void setSvcId(String svcId) {
		this.svcId = svcId;
	}
	
	public String getSvcId() {
		return this.svcId;
	}
	
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
	
	public String getLoginId() {
		return this.loginId;
	}
	
	public void setTranData(String tranData) {
		this.tranData = tranData;
	}
	
	public String getTranData() {
		return this.tranData;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public String getAppId() {
		return this.appId;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getDeviceId() {
		return this.deviceId;
	}
	
	public OwnerInfoContext getOwnerInfo() {
		return this.ownerInfo;
	}
	
	public void setOwnerInfo(OwnerInfoContext ownerInfo) {
		this.ownerInfo = ownerInfo;
	}
	
	public String getVerifyType() {
		return verifyType;
	}

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}


	/**
	 * Builds a new string on each call from whatever fields are set at that moment.
	 */
	public String toJSON() {
		return JsonHelper.gson.toJson(this);
	}
}
