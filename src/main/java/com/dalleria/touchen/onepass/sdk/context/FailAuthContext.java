/*
 * Builds the body of a report of a local authentication failure. Callers fill the transaction id,
 * job, device MAC, package name, aaid, result message, result code and reflect flag through
 * setters. toJSON serializes the object through JsonHelper.gson.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

public class FailAuthContext implements JsonConvertible{
	
	private final String COMMAND_FAILAUTH = "reportLocalAuthFail";
	
	private String command = COMMAND_FAILAUTH;
	// transaction id
	private String trId;
	// job list
	private String job;
	// device mac address
	private String deviceMac;
	// package name
	private String packageNm;
	// aaid
	private String aaid;
	// result message
	private String resultMsg;
	// result code
	private int resultCode;
	
	
	private String reflectFlag;
	
	/**
	 * The command always equals COMMAND_FAILAUTH, "reportLocalAuthFail", since no setter replaces
	 * it.
	 */
	public String getCommand() {
		return command;
	}
	
	public void setTrId(String trid){
		this.trId = trid;
	}
	
	public String getTrId(){
		return trId;
	}
	
	public void setJob(String job){
		this.job = job;
	}
	
	public String getJob(){
		return job;
	}
	
	public void setDeviceMac(String deviceMac){
		this.deviceMac = deviceMac;
	}
	
	public String getDeviceMac(){
		return deviceMac;
	}
	
	public void setPackageNm(String packagenm){
		this.packageNm = packagenm;
	}
	
	public String getPackageNm(){
		return packageNm;
	}
	
	public void setAaid(String aaid){
		this.aaid = aaid;
	}
	
	public String getAaid(){
		return aaid;
	}
	
	public void setResultMsg(String resultmsg){
		this.resultMsg = resultmsg;
	}	
	
	public String getResultMsg(){
		return resultMsg;
	}	
	
	/**
	 * resultCode is a primitive int, so a report whose code was never set carries 0.
	 */
	public void setResultCode(int resultcode){
		this.resultCode = resultcode;
	}	
	
	public int getResultCode(){
		return resultCode;
	}	
	
	@Override
	public String toJSON(){
		return JsonHelper.gson.toJson(this);
	}

	public String getReflectFlag() {
		return reflectFlag;
	}

	public void setReflectFlag(String reflectFlag) {
		this.reflectFlag = reflectFlag;
	}
}
