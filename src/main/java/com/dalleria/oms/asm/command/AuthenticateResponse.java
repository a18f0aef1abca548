/*
 * Extends the shared status-and-extensions response with an AuthenticateOut payload, so its JSON
 * has "statusCode", "exts" and a nested "responseData" object.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.command.UserNameKeyHandle;
import com.dalleria.oms.auth.utility.crypto.ElementParser;

public class AuthenticateResponse extends ASMResponse {

	private AuthenticateOut responseData;

	/**
	 * Being static, this hides ASMResponse.parse rather than overriding it; parsing the same text
	 * through ASMResponse.parse would drop responseData.
	 */
	public static AuthenticateResponse parse(String json) throws Exception {

		Gson gson = new GsonBuilder().create();

		AuthenticateResponse AASResponse = null;

		try {

			AASResponse = gson.fromJson(json, AuthenticateResponse.class);

		} catch (JsonSyntaxException e) {
			throw new Exception(UserNameKeyHandle.unscramble(""));
		}

		return AASResponse;
	}

	public AuthenticateOut getResponseData() {
		return responseData;
	}


	public void setResponseData(AuthenticateOut responseData) {
		this.responseData = responseData;
	}


	@Override
	public String toJson() {
		Gson gson = new GsonBuilder().create();

		return gson.toJson(this);
	}


	@Override
	public String toPrettyJson() {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		return gson.toJson(this);
	}


	@Override
	public String toString() {
		// Nests the parent's toString and the payload's own toString, which prints "null" when no
		// payload is set.
		return ElementParser.xorDecode("")
				+ super.toString()
				+ UserNameKeyHandle.unscramble("")
				+ responseData
				+ ElementParser.xorDecode("");
	}
}
