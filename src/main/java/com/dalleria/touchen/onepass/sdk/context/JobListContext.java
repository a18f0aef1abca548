/*
 * Builds the body of the "bizReqCheck" request, identifying the transaction, device MAC, site and
 * service, isSpass, OS kind, SDK version and package name. Every field, command included, has a
 * setter. toJSON serializes them through JsonHelper.gson.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

public class JobListContext implements JsonConvertible {
	//command
	private String command = "bizReqCheck";
	// transaction id
	private String trId;
	// device mac-address
	private String deviceMac;
	// site id
	private String siteId;
	// service id
	private String svcId;
	// spass or normal
	private String isSpass;
	// os kind
	private String osKind;
	// sdk version
	private String sdkVersion;
	// package name
	private String packageNm;
	
	
	/**
	 * Replaces the default "bizReqCheck", so the same field set can be sent under another command.
	 */
	public void setCommand(String command){
		this.command = command;
	}
	
	public String getCommand(){
		return command;
	}
	
	public void setTrId(String trid){
		this.trId = trid;
	}
	
	public String getTrId(){
		return trId;
	}
	
	public void setDeviceMac(String deviceMac){
		this.deviceMac = deviceMac;
	}
	
	public String getDeviceMac(){
		return deviceMac;
	}	
	
	public void setSiteId(String siteId){
		this.siteId = siteId;
	}
	
	public String getSiteId(){
		return siteId;
	}		
	
	public void setSvcId(String svcId){
		this.svcId = svcId;
	}
	
	public String getSvcId(){
		return svcId;
	}	
	
	/**
	 * isSpass is a string, not a boolean, so its JSON value is whatever text the caller sets.
	 */
	public void setIsSpass(String isSpass){
		this.isSpass = isSpass;
	}
	
	public String getIsSpass(){
		return isSpass;
	}	
	
	public void setOsKind(String osKind){
		this.osKind = osKind;
	}
	
	public void setSdkVersion(String sdkVersion){
		this.sdkVersion = sdkVersion;
	}
	
	public void setPackageNm(String packageNm){
		this.packageNm = packageNm;
	}
	
	public String getOsKind(){
		return osKind;
	}
	
	public String getSdkVersion(){
		return sdkVersion;
	}
	
	public String getPackageNm(){
		return packageNm;
	}

	@Override
	public String toJSON() {
		return JsonHelper.gson.toJson(this);
	}
}
