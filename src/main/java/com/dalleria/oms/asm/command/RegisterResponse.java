package com.dalleria.oms.asm.command;

import com.google.gson.GsonBuilder;

/** The ASM response to a Register request: the status code and the registration's assertion. */
public class RegisterResponse extends ASMResponse {

	private RegisterOut responseData;

	public void setRegisterOut(RegisterOut registerOut) {
		this.responseData = registerOut;
	}

	public String toJSON() {
		return new GsonBuilder().create().toJson(this);
	}
}
