package com.dalleria.oms.asm.command;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.AppLabels;

/** An ASM Deregister request. */
public class DeregisterRequest extends ASMRequest<DeregisterIn> {

	public static DeregisterRequest fromJSON(String json) throws Exception {
		try {
			return new GsonBuilder().create().fromJson(json, DeregisterRequest.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(AppLabels.unscrambleString(""));
		}
	}

	public DeregisterIn getDeregisterIn() {
		return getArgs();
	}
}
