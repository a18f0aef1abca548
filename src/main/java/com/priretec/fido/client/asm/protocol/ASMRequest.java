package com.priretec.fido.client.asm.protocol;

import com.priretec.fido.uaf.application.GJson;
import com.priretec.fido.uaf.protocol.Version;

/** A request of the FIDO client to an ASM: {requestType, asmVersion, authenticatorIndex, args}. */
public class ASMRequest {
	private transient final String name;
	private Request requestType;
	private Version asmVersion;
	private Short authenticatorIndex;
	private Object args;

	public ASMRequest(String name) {
		this.name = name;
	}

	public void setRequestType(Request requestType) {
		this.requestType = requestType;
	}

	public void setAsmVersion(Version asmVersion) {
		this.asmVersion = asmVersion;
	}

	public void setAuthenticatorIndex(Short authenticatorIndex) {
		this.authenticatorIndex = authenticatorIndex;
	}

	public void setArgs(Object args) {
		this.args = args;
	}

	public String toJSON() {
		return GJson.gson.toJson(this);
	}
}
