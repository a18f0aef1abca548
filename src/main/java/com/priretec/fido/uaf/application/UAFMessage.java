/*
 * Wraps a UAF protocol message string and free-form additional data as a bean. It converts both
 * ways through the shared GJson.gson instance.
 */
package com.priretec.fido.uaf.application;

public class UAFMessage {
	private String uafProtocolMessage;

	/**
	 * Typed as Object, so fromJson fills it with Gson's generic maps, lists and primitives.
	 */
	private Object additionalData;

	public String getUafProtocolMessage() {
		return uafProtocolMessage;
	}

	public void setUafProtocolMessage(String uafProtocolMessage) {
		this.uafProtocolMessage = uafProtocolMessage;
	}

	public Object getAdditionalData() {
		return additionalData;
	}

	public void setAdditionalData(Object additionalData) {
		this.additionalData = additionalData;
	}

	public String toJson() {
		return GJson.gson.toJson(this);
	}

	public static UAFMessage fromJson(String json) throws Exception {
		return GJson.gson.fromJson(json, UAFMessage.class);
	}
}
