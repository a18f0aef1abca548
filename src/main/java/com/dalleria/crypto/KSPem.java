package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

/** PEM armour: base64 body, 64 characters a line, between BEGIN and END lines. */
public final class KSPem {
	public static String encode(String label, byte[] der) throws RSKSWException {
		if (der == null) {
			throw new RSKSWException(-8002);
		}
		String body = new String(KSBase64.encode(der));
		StringBuilder sb = new StringBuilder("-----BEGIN ").append(label).append("-----\n");
		for (int i = 0; i < body.length(); i += 64) {
			sb.append(body, i, Math.min(body.length(), i + 64)).append('\n');
		}
		return sb.append("-----END ").append(label).append("-----\n").toString();
	}

	public static byte[] decode(String pem) throws RSKSWException {
		if (pem == null) {
			throw new RSKSWException(-8002);
		}
		StringBuilder body = new StringBuilder();
		for (String line : pem.split("\r?\n")) {
			if (!line.startsWith("-----")) {
				body.append(line.trim());
			}
		}
		return KSBase64.decode(body.toString());
	}
}
