package com.priretec.fido.uaf.util;

import android.util.Base64;

public class Base64URLHelper {
	public static String encodeUrlToString(byte[] input) {
		return Base64.encodeToString(input, 11);
	}

	public static byte[] encodeUrl(byte[] input) {
		return Base64.encode(input, 11);
	}
	
	public static byte[] decodeUrlString(String input) {
		return Base64.decode(input, 8);
	}

	public static byte[] decodeUrl(byte[] input) {
		return Base64.decode(input, 8);
	}

	public static String toText(byte[] input) { return encodeUrlToString(input); }
	public static String encode(byte[] input) { return encodeUrlToString(input); }
	public static byte[] toBytes(String input) { return decodeUrlString(input); }
	public static byte[] decode(String input) { return decodeUrlString(input); }
}
