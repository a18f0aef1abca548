/*
 * Holds the fields shared by ASM responses, a status code and optional extensions, and converts
 * them to and from JSON with Gson under the keys "statusCode" and "exts". Subclasses add their own
 * payload fields to the same JSON object.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.context.LocalFailCountContext;
import com.dalleria.oms.asm.utility.AsmStringUtil;

import java.util.Arrays;

public class ASMResponse {

	private Extension[] exts;
	private short statusCode;

	public Extension[] getExtensions() {
		return exts;
	}

	public short getStatusCode() {
		return this.statusCode;
	}

	public void setExtensions(Extension[] exts) {
		this.exts = exts;
	}

	public void setStatusCode(short statusCode) {
		this.statusCode = statusCode;
	}


	/**
	 * Gson returns null for a null or empty input instead of throwing, so callers must check the
	 * result; malformed JSON is rethrown as a plain Exception with a fixed message.
	 */
	public static ASMResponse parse(String json) throws Exception {

		Gson gson = new GsonBuilder().create();

		ASMResponse response = null;

		try {

			response = gson.fromJson(json, ASMResponse.class);

		} catch (JsonSyntaxException e) {
			throw new Exception(AsmStringUtil.unscrambleString(""));
		}

		return response;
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
		return LocalFailCountContext.unscrambleString("")
				+ statusCode
				+ AsmStringUtil.unscrambleString("")
				+ Arrays.toString(exts)
				+ LocalFailCountContext.unscrambleString("");
	}


}
