/*
 * Holds the output of an authenticate operation, an assertion string and the name of its assertion
 * scheme, and converts it to and from JSON with Gson under the keys "assertion" and
 * "assertionScheme".
 */
package com.dalleria.oms.asm.command;

import com.priretec.fido.codec.ByteCodec;
import com.priretec.fido.rsa.StringTableA;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class AuthenticateOut {

	private String assertion;
	private String assertionScheme;

	public static AuthenticateOut parse(String json) throws Exception {

		Gson gson = new GsonBuilder().create();

		AuthenticateOut AuthenticateOut = null;

		try {
			AuthenticateOut = gson.fromJson(json, AuthenticateOut.class);
		} catch (JsonSyntaxException e) {
			// A malformed document becomes a plain Exception; the caught JsonSyntaxException is
			// not passed on as its cause.
			throw new Exception(ByteCodec.unscrambleString(""));
		}

		return AuthenticateOut;
	}


	public String getAssertion() {
		return assertion;
	}


	public String getAssertionScheme() {
		return assertionScheme;
	}


	public void setAssertion(String assertion) {
		this.assertion = assertion;
	}


	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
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
		// Unset fields print as "null" between the separator strings.
		return StringTableA.unscrambleString("")
				+ assertion
				+ ByteCodec.unscrambleString("")
				+ assertionScheme
				+ StringTableA.unscrambleString("");
	}

}
