/*
 * Holds a server public key, kept as a Base64URLHelper-encoded string, plus a nonce, both parsed
 * from JSON by fromJSON. getServerPukToByte turns the key string into raw bytes.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.priretec.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonSyntaxException;
import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

public class InfoSecureChannelContext implements JsonConvertible {
	private String serverPuk;
	private String nonce;

	public String getServerPuk() {
		return this.serverPuk;
	}

	/**
	 * Returns null instead of throwing when decoding fails for any reason, including an unset key.
	 * Callers must check for null before using the bytes.
	 */
	public byte[] getServerPukToByte() {
		byte[] bPuk = null;
		try {
			bPuk = Base64URLHelper.decodeUrlString(serverPuk);
		} catch (Exception e) {
			bPuk = null;
		}

		return bPuk;
	}

	public String getNonce() {
		return this.nonce;
	}

	public void setServerPuk(String serverPuk) {
		this.serverPuk = serverPuk;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	/**
	 * JsonSyntaxException is rethrown as a plain Exception carrying only its message.
	 */
	public static InfoSecureChannelContext fromJSON(String jsonString) throws Exception {
		InfoSecureChannelContext context = null;
		try {
			context = JsonHelper.gson.fromJson(jsonString,
					InfoSecureChannelContext.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(e.getMessage());
		}
		return context;
	}
}
