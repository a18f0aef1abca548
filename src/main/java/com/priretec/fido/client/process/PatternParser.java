package com.priretec.fido.client.process;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/** Reads the operation (Reg, Auth, Dereg) from the header of a UAF protocol message. */
class PatternParser {
	static String parseType(String uafMessage) {
		try {
			JsonElement message = JsonParser.parseString(uafMessage);
			if (message.isJsonArray()) {
				message = message.getAsJsonArray().get(0);
			}
			return message.getAsJsonObject().getAsJsonObject("header").get("op").getAsString();
		} catch (RuntimeException e) {
			return "";
		}
	}
}
