package com.dalleria.oms.asm.command;

import com.google.gson.GsonBuilder;

/** The ASM response to a Deregister request: a status code only. */
public class DeregisterResponse extends ASMResponse {

	public String toJSON() {
		return new GsonBuilder().create().toJson(this);
	}
}
