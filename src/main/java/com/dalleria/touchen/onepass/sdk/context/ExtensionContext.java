/*
 * Carries a command, signed data and a certificate as strings, serialized through JsonHelper.gson
 * either as plain JSON text or as a Base64URLHelper-encoded string.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.priretec.fido.uaf.util.Base64URLHelper;
import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

public class ExtensionContext implements JsonConvertible{

	public ExtensionContext() {
	}
	
	private String command;
	private String signedData;
	private String certificate;
	
	public void setCommand(String command) {
		this.command = command;
	}
	
	public String getCommand() {
		return this.command;
	}
	
	public void setSignedData(String signedData) {
		this.signedData = signedData;
	}
	
	public String getSignedData() {
		return this.signedData;
	}
	
	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
	
	public String getCertificate() {
		return this.certificate;
	}
	
	@Override
	public String toJSON() {
		return JsonHelper.gson.toJson(this);
	}
	
	/**
	 * Turns the toJSON text into bytes with the platform default charset (UTF-8 on Android), then
	 * encodes them with Base64URLHelper. A receiver must reverse both steps to read the fields.
	 */
	public String toJSONB64() {
		return Base64URLHelper.encodeUrlToString(toJSON().getBytes());
	}
	
	@Override
	public Object getObject() {
		return JsonHelper.gson.toJsonTree(this);
	}

}
