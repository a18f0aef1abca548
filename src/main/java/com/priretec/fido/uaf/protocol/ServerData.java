package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.util.Base64URLHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Server data: an HMAC-SHA256 under the session key over the bound value and the key ID, base64url-encoded. */
public class ServerData {
	private final String sessionKey;
	private final String value;

	public ServerData(String sessionKey, String value) {
		this.sessionKey = sessionKey;
		this.value = value;
	}

	public boolean verify(String keyId, String b64ServerData) {
		if (sessionKey == null || b64ServerData == null) {
			return false;
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(sessionKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			byte[] expected = mac.doFinal((value + keyId).getBytes(StandardCharsets.UTF_8));
			return MessageDigest.isEqual(expected, Base64URLHelper.decodeUrlString(b64ServerData));
		} catch (Exception e) {
			return false;
		}
	}
}
