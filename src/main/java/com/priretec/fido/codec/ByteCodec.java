package com.priretec.fido.codec;

import android.util.Base64;

public class ByteCodec {
	public static String decode(String s) { return s; }
	public static String decodeString(String s) { return s; }
	public static String unscrambleString(String s) { return s; }

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
