/*
 * Computes an HMAC by passing the key and the input to KSCrypto.hmac with the fixed third argument
 * 258. It also carries a pairwise XOR string routine that works from the end of the string, using
 * 0x31 on the last character and then every second one before it, and 0x13 on the characters
 * between.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class KSHmacSha {
	public byte[] hmacSha(byte[] key, byte[] in) throws RSKSWException {
		return KSCrypto.hmac(key, in, 258);
	}

	public static String decodeString(String s) {
		int len = s.length();
		char[] buf = new char[len];
		int i = len - 1;
		// walks backwards, XOR-ing characters with two alternating keys
		while (i >= 0) {
			char c = s.charAt(i);
			int j = i - 1;
			buf[i] = (char)(c ^ 0x31);
			if (j < 0) {
				break;
			}
			i = j - 1;
			buf[j] = (char)(s.charAt(j) ^ 0x13);
		}
		return new String(buf);
	}

	// the callers name this decoder so
	public static String anyValidIdentifierName(String s) { return decodeString(s); }
	public static String decode(String s) { return decodeString(s); }
	public static String decodeText(String s) { return decodeString(s); }
	public static String ofMapImpl(String s) { return decodeString(s); }
}
