/*
 * Holds a server reply made of a result code and a nested CustomChallengeContext, read from JSON
 * by fromJSON and written back by toJSON.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.priretec.fido.uaf.application.GJson;
import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

public class DregServerResponse implements JsonConvertible {
	private String resultCode;
	private CustomChallengeContext customChallenge;
	
	public DregServerResponse() {
	}
	
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public String getResultCode() {
		return this.resultCode;
	}
	
	public void setCustomChallenge(CustomChallengeContext customChalleng) {
		this.customChallenge = customChalleng;
	}
	
	public CustomChallengeContext getCustomChallenge() {
		return this.customChallenge;
	}

	public String toJSON() {
		return JsonHelper.gson.toJson(this);
	}
	
	/**
	 * Parses with GJson.gson, while toJSON writes with JsonHelper.gson, so a round trip depends on
	 * the settings of both instances. The nested customChallenge is filled from the matching JSON
	 * object.
	 */
	public static DregServerResponse fromJSON(String json) {
		return GJson.gson.fromJson(json, DregServerResponse.class);
	}
	
}
