package com.sz.fspmobile.util;

import java.io.IOException;

/**
 * Base64 인코딩/디코딩
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String source) throws IOException {
		try {
			return java.util.Base64.getMimeDecoder().decode(source);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
