/*
 * Describes one extension, an ID, a data string and a fail-if-unknown flag, with Gson conversion
 * under the keys "id", "data" and "fail_if_unknown". It also carries xorString, a static helper
 * that other command classes call to build the separators in their toString output.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.command.SignCmdResponse;

public class Extension {

	private String id;

	private String data;

	/**
	 * Being a primitive, it reads false when the JSON omits the key; the accessors use camel case
	 * but the JSON key keeps the underscores.
	 */
	private boolean fail_if_unknown;

	public static Extension parse(String json) throws Exception {

		Gson gson = new GsonBuilder().create();

		Extension extension = null;

		try {
			extension = gson.fromJson(json, Extension.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(SignCmdResponse.unscrambleString(""));
		}

		return extension;
	}


	public String getData() {

		return data;
	}


	public String getId() {
		return id;
	}


	public boolean isFailIfUnknown() {

		return fail_if_unknown;
	}


	public void setData(String data) {

		this.data = data;
	}


	public void setFailIfUnknown(boolean fail_if_unknown) {

		this.fail_if_unknown = fail_if_unknown;
	}


	public void setId(String id) {
		this.id = id;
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
		return SignCmdResponse.unscrambleString("")
				+ id
				+ xorString("")
				+ data
				+ SignCmdResponse.unscrambleString("")
				+ fail_if_unknown
				+ xorString("");
	}

	/**
	 * XORs the characters from the end with 0x45 and 0x58 in turn.
	 * @param param encoded string
	 * @return decoded string
	 */
	public static String xorString(String param) {
		int length = param.length();
		final int key = 0x58;
		final int key2 = 0x45;
		char destBuf[] = new char[length];

		String source = param;

		for (int i = length - 1; i >= 0; i--) {
			char resultSrc = (char) (source.charAt(i) ^ key2);
			// The post-decrement moves to the next position inside the loop, so each pass handles
			// two characters: for length 3, index 2 gets 0x45, index 1 gets 0x58, and the next
			// pass gives index 0 0x45.
			destBuf[i--] = resultSrc;
			// Ends the loop after the first character when the length is odd, before charAt(-1) is
			// reached.
			if (i < 0) {
				break;
			}
			resultSrc = (char) (source.charAt(i) ^ key);
			destBuf[i] = resultSrc;
		}
		return new String(destBuf);
	}

	public static String decode(String s) { return xorString(s); }
}
