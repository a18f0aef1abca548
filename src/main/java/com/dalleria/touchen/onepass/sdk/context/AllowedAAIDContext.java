/*
 * Request body for the allowedAuthnr command. The caller sets site, service, device MAC and verify
 * type, and toJSON writes the object through the shared Gson instance, so field names become the
 * JSON keys.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

public class AllowedAAIDContext implements JsonConvertible {
	private final String COMMAND_ALLOWEDAAID = "allowedAuthnr";
	private String command;
	private String svcId;
	private String siteId;
	private String deviceMac;
	private String verifyType;

	/**
	 * command has no setter, so every instance carries allowedAuthnr.
	 */
	public AllowedAAIDContext(){
		this.command = COMMAND_ALLOWEDAAID;
	}
	
	public String getCommand() {
		return command;
	}
	
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	
	public void setSvcId(String svcId) {
		this.svcId = svcId;
	}
	
    public String getSvcId() {
        return svcId;
    }
    
    public String getSiteId() {
        return siteId;
    }
    
	public String getVerifyType() {
		return verifyType;
	}

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}
    
	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}
	
	public String getDeviceMac() {
		return deviceMac;
	}
	
	@Override
	public String toJSON() {
		return JsonHelper.gson.toJson(this);
	}
}
