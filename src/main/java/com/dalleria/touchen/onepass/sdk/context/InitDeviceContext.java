/*
 * Builds the body of the "requestServiceInitDevice" request. It has the same fields as the authnr
 * init request plus a phone number. Fields are set one by one, and toJSON serializes them through
 * JsonHelper.gson.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

public class InitDeviceContext implements JsonConvertible{
	
	public static final String COMMAND_INITDEVICE = "requestServiceInitDevice";
	
	/**
	 * Copied from COMMAND_INITDEVICE and never replaced, since there is no setter.
	 */
	private String command = COMMAND_INITDEVICE;
	/**
	 * Fixed to "app" with no setter.
	 */
	private String bizReqType = "app";
	private String siteId;
	private String svcId;
	private String loginId;
	private String svcTrId;
	private String deviceId;
	private String appId;
	private String hpNum;
	private String verifyType;
	/**
	 * Serialized as a nested object inside this request.
	 */
	private OwnerInfoContext ownerInfo;
	
	public String getCommand() {
		return command;
	}
	
	public String getBizReqType(){
		return bizReqType;
	}
	
	public void setSiteId(String siteId){
		this.siteId = siteId;
	}
	
	public void setSvcId(String svcId){
		this.svcId = svcId;
	}
	
	public String getSvcId(){
		return svcId;
	}
	
	public String getSiteId(){
		return siteId;
	}
	
	public void setLoginId(String loginId){
		this.loginId = loginId;
	}	
	
	public String getLoginId(){
		return loginId;
	}
	
	public void setSvcTrId(String svcTrId){
		this.svcTrId = svcTrId;
	}
	
	public String getSvcTrId(){
		return svcTrId;
	}	
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public void setHpNum(String hpNum) {
		this.hpNum = hpNum;
	}
	
	public String getHpNum(){
		return hpNum;
	}

	public OwnerInfoContext getOwnerInfo() {
		return ownerInfo;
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

	public String toJSON() {
		return JsonHelper.gson.toJson(this);
	}
}
