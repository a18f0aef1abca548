/*
 * Thin wrappers over Android's Base64 using the standard alphabet; the encoders write a single
 * line with no breaks, and the decoders use the default flags.
 */
package com.priretec.fido.uaf.util;

import android.util.Base64;

public class Base64Helper {
	public static byte[] encode(byte[] input) {
		return Base64.encode(input, Base64.NO_WRAP);
	}

	public static String encodeToString(byte[] input) {
		return Base64.encodeToString(input, Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] input) {
		return Base64.decode(input, Base64.DEFAULT);
	}

	public static byte[] decodeString(String input) {
		return Base64.decode(input, Base64.DEFAULT);
	}
}
