package com.priretec.fido.client.asm.protocol;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priretec.fido.uaf.application.GJson;
import com.priretec.fido.uaf.exception.UAFException;

/**
 * An ASM's answer {statusCode, responseData, exts}; responseData is read as the out type of the request
 * named at construction (GetInfo, Register, Authenticate, GetRegistrations).
 */
public class ASMResponse {
	private final String requestType;
	private short statusCode;
	private Object responseData;

	public ASMResponse(String requestType) {
		this.requestType = requestType;
	}

	public void parse(String json) throws UAFException {
		JsonObject object;
		try {
			object = JsonParser.parseString(json).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new UAFException(255, e.getMessage());
		}
		statusCode = object.has("statusCode") ? object.get("statusCode").getAsShort() : 1;
		JsonElement data = object.get("responseData");
		if (data == null || requestType == null) {
			return;
		}
		if (requestType.equals(Request.GetInfo.name())) {
			responseData = GJson.gson.fromJson(data, GetInfoOut.class);
		} else if (requestType.equals(Request.Register.name())) {
			responseData = GJson.gson.fromJson(data, RegisterOut.class);
		} else if (requestType.equals(Request.Authenticate.name())) {
			responseData = GJson.gson.fromJson(data, AuthenticateOut.class);
		} else if (requestType.equals(Request.GetRegistrations.name())) {
			responseData = GJson.gson.fromJson(data, GetRegistrationOut.class);
		}
	}

	public short getStatusCode() {
		return statusCode;
	}

	public Object getResponseData() {
		return responseData;
	}
}
