/*
 * Represents a get-info request, which adds no fields of its own to ASMRequest and only sets a
 * payload when constructed, with Gson conversion of the inherited fields.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.AppLabels;
import com.dalleria.oms.asm.context.FailAuthContext;

public class GetInfoRequest extends ASMRequest {

	public GetInfoRequest() {
		// Gson calls this no-argument constructor during parse, so setPayload runs before the JSON
		// fields are filled in.
		setPayload("");
	}

	public static GetInfoRequest parse(String json) throws Exception {

		Gson gson = new GsonBuilder().create();

		GetInfoRequest getInfoIn = null;

		try {
			getInfoIn = gson.fromJson(json, GetInfoRequest.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(AppLabels.unscrambleString(""));
		}

		return getInfoIn;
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
		return FailAuthContext.unscrambleString("")
				+ super.toString()
				+ AppLabels.unscrambleString("");
	}

}
