/*
 * Wraps the list of authenticators returned by a get-info operation and converts it to and from
 * JSON with Gson.
 */
package com.dalleria.oms.asm.command;

import com.priretec.fido.rsa.StringTableA;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.db.PngHeaderReader;

import java.util.Arrays;

public class GetInfoOut {

	/**
	 * The capitalised field name is the JSON key, so parse expects "Authenticators" and toJson
	 * writes it; a lowercase key would leave this null.
	 */
	private AuthenticatorInfo[] Authenticators;

	public static GetInfoOut parse(String json) throws Exception {

		Gson gson = new GsonBuilder().create();

		GetInfoOut getInfoOut = null;

		try {
			getInfoOut = gson.fromJson(json, GetInfoOut.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(PngHeaderReader.xorDecode(""));
		}

		return getInfoOut;
	}


	public AuthenticatorInfo[] getAuthenticators() {
		return Authenticators;
	}


	public void setAuthenticators(AuthenticatorInfo[] authenticators) {
		Authenticators = authenticators;
	}


	public String toJson() {
		Gson gson = new GsonBuilder().create();

		return gson.toJson(this);
	}


	public String toPrettyJson() {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		return gson.toJson(this);
	}

	@Override
	public String toString() {
		// Arrays.toString renders each AuthenticatorInfo through its own toString, or prints
		// "null" for an unset array.
		return StringTableA.unscrambleString("")
				+ Arrays.toString(Authenticators)
				+ PngHeaderReader.xorDecode("");
	}

}
