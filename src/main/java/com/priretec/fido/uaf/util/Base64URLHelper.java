/*
 * Wraps Android's Base64 with the URL-safe alphabet; the four short methods at the end are aliases
 * of the encode-to-string and decode-from-string pair.
 */
package com.priretec.fido.uaf.util;

import android.util.Base64;

public class Base64URLHelper {
	public static String encodeUrlToString(byte[] input) {
		// Padding is dropped, so one input byte becomes two characters instead of four; the
		// URL_SAFE decoders below accept such unpadded text.
		return Base64.encodeToString(input, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	public static byte[] encodeUrl(byte[] input) {
		return Base64.encode(input, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
	
	public static byte[] decodeUrlString(String input) {
		return Base64.decode(input, Base64.URL_SAFE);
	}

	public static byte[] decodeUrl(byte[] input) {
		return Base64.decode(input, Base64.URL_SAFE);
	}

	public static String toText(byte[] input) { return encodeUrlToString(input); }
	public static String encode(byte[] input) { return encodeUrlToString(input); }
	public static byte[] toBytes(String input) { return decodeUrlString(input); }
	public static byte[] decode(String input) { return decodeUrlString(input); }
}
