package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.application.GJson;
import com.priretec.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.priretec.fido.uaf.util.Base64URLHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** A transaction to confirm: its content type, its base64url content and the PNG characteristics to show it with. */
public class Transaction {
	private String contentType;
	private String content;
	private DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics;

	public String getContent() {
		return content;
	}

	public DisplayPNGCharacteristicsDescriptor getTcDisplayPNGCharacteristics() {
		return tcDisplayPNGCharacteristics;
	}

	private static byte[] sha256(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (Exception e) {
			return null;
		}
	}

	public byte[] getContentHash() {
		return content == null ? null : sha256(Base64URLHelper.decodeUrlString(content));
	}

	public byte[] getDisplayCharacteristicsHash() {
		return tcDisplayPNGCharacteristics == null ? null
				: sha256(GJson.gson.toJson(tcDisplayPNGCharacteristics).getBytes(StandardCharsets.UTF_8));
	}
}
