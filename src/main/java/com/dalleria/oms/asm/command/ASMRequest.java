package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dalleria.oms.asm.AppLabels;

import java.lang.reflect.Type;
import java.util.Arrays;

/** An ASM request message: its type, the ASM version, the authenticator's index, the arguments of the request type and extensions. */
public class ASMRequest<T> {

	private String requestType;
	private Version asmVersion;
	private Short authenticatorIndex;
	private T args;
	private Extension[] exts;

	public static ASMRequest<Object> parse(String json) throws Exception {
		return parse(json, new TypeToken<ASMRequest<Object>>() {}.getType());
	}

	public static <T> ASMRequest<T> parse(String json, Type type) throws Exception {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(json, type);
		} catch (JsonSyntaxException e) {
			throw new Exception(AppLabels.unscrambleString(""));
		}
	}

	public String getType() {
		return requestType;
	}

	/** The payload of a request without arguments is its request type. */
	public void setPayload(String requestType) {
		this.requestType = requestType;
	}

	public Short getAuthenticatorIndex() {
		return authenticatorIndex;
	}

	public T getArgs() {
		return args;
	}

	public Extension[] getExts() {
		return exts;
	}

	public String toJson() {
		return new GsonBuilder().create().toJson(this);
	}

	public String toPrettyJson() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}

	@Override
	public String toString() {
		return AppLabels.unscrambleString("") + requestType + AppLabels.unscrambleString("") + asmVersion
				+ AppLabels.unscrambleString("") + authenticatorIndex + AppLabels.unscrambleString("") + args
				+ AppLabels.unscrambleString("") + Arrays.toString(exts);
	}
}
