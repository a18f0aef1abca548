/*
 * Holds an attestation certificate chain as Base64URL strings: the constructor encodes each raw
 * certificate, getDecodedCerts turns them back into bytes in the same order, and Gson
 * serialization writes only attCerts. It also carries a static character XOR routine that is
 * reached under three alias names.
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.uaf.application.GJson;

public class AttestationCertificateChain {

	private String[] attCerts;

	/**
	 * Encodes index by index, so attCerts[i] always corresponds to certificates[i].
	 */
	public AttestationCertificateChain(byte[][] certificates) {
		attCerts = new String[certificates.length];
		for (int i = 0; i < certificates.length; i++) {
			attCerts[i] = Base64URLHelper.encodeUrlToString(certificates[i]);
		}
	}

	/**
	 * Parses into a new instance and returns it; the receiver is left unchanged.
	 */
	public AttestationCertificateChain fromJson(String json) throws UAFException {
		return GJson.gson.fromJson(json, AttestationCertificateChain.class);
	}

	public String[] getAttCerts() {
		return attCerts;
	}

	public byte[][] getDecodedCerts() {
		byte[][] certs = new byte[attCerts.length][];
		for (int i = 0; i < attCerts.length; i++) {
			certs[i] = Base64URLHelper.decodeUrlString(attCerts[i]);
		}
		return certs;
	}

	public String toJson() {
		return GJson.gson.toJson(this);
	}

	public static String decode(String s) { return xorDecode(s); }
	public static String decodeString(String s) { return xorDecode(s); }
	public static String unscramble(String s) { return xorDecode(s); }

	/**
	 * Walks from the last char backward, XORing with 'A' and 'l' in turn: for "xyz", z and x use
	 * 'A' and y uses 'l'. Applying it twice returns the input.
	 */
	public static String xorDecode(String str) {
		char[] carr = str.toCharArray();

		int i = carr.length - 1;
		while (i >= 0) {
			char c = carr[i];
			carr[i--] = (char) (c ^ 'A');
			if (i < 0) {
				break;
			}
			c = carr[i];
			carr[i--] = (char) (c ^ 'l');
		}

		return new String(carr);
	}

}
