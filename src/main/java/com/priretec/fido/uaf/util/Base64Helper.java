package com.priretec.fido.uaf.util;

import android.util.Base64;

public class Base64Helper {
	public static byte[] encode(byte[] input) {
		return Base64.encode(input, 2);
	}

	public static String encodeToString(byte[] input) {
		return Base64.encodeToString(input, 2);
	}

	public static byte[] decode(byte[] input) {
		return Base64.decode(input, 0);
	}

	public static byte[] decodeString(String input) {
		return Base64.decode(input, 0);
	}
}
