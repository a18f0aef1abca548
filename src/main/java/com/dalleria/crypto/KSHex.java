/*
 * Converts between bytes and hex text and holds the same kind of pairwise XOR string routine as
 * KSDer, here with 0x43 and 0x78.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWUtils;

public final class KSHex {
	/**
	 * Returns null for null, empty or odd-length input. Letters are sorted only by their range,
	 * from a and from A, and anything else is read as a digit without any check. For example, "3f"
	 * gives 0x3F.
	 */
	public static byte[] decode(byte[] source) {
		if (source == null || source.length <= 0) {
			return null;
		}
		int len = source.length;
		if (len % 2 == 1) {
			return null;
		}
		byte[] dest = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			int high = source[i] >= 97 ? (source[i] - 97) + 10 : (source[i] < 65 ? source[i] - 48 : (source[i] - 65) + 10);
			int low = source[i + 1] >= 97 ? (source[i + 1] - 97) + 10 : (source[i + 1] >= 65 ? (source[i + 1] - 65) + 10 : source[i + 1] - 48);
			dest[i / 2] = (byte)((high << 4) + low);
		}
		return dest;
	}

	public static byte[] decode(String source) {
		if (source != null) {
			return KSHex.decode(source.getBytes());
		}
		return null;
	}

	public static String encodeLower(byte[] data) {
		return KSHex.encode(data, 0, 0);
	}

	public static String encodeUpper(byte[] data) {
		return KSHex.encode(data, 1, 0);
	}

	/**
	 * Any nonzero upper gives uppercase. The data is processed in 16-byte chunks joined with no
	 * separator. When the length is a multiple of 16, the final pass handles zero bytes. Null or
	 * empty data returns null.
	 */
	public static String encode(byte[] data, int upper, int start) {
		if (data == null || data.length <= 0) {
			return null;
		}
		int data_len = data.length;
		int line = data_len / 16;
		StringBuffer out = new StringBuffer(256);
		for (int i = 0; i <= line; ++i) {
			StringBuffer hex = new StringBuffer(83);
			int len = Math.min(16, data_len - i * 16);
			for (int j = 0; j < len; ++j) {
				char firstChar = RSKSWUtils.forDigit(data[i * 16 + j] >> 4 & 0xF, 16);
				char lastChar = RSKSWUtils.forDigit(data[i * 16 + j] & 0xF, 16);
				if (upper == 0) {
					hex.append(Character.toLowerCase(firstChar));
					hex.append(Character.toLowerCase(lastChar));
					continue;
				}
				hex.append(Character.toUpperCase(firstChar));
				hex.append(Character.toUpperCase(lastChar));
			}
			out.append(hex.toString());
		}
		return out.toString();
	}

	public static String decodeString(String s) {
		int len = s.length();
		char[] buf = new char[len];
		int i = len - 1;
		// walks backwards, XOR-ing characters with two alternating keys
		while (i >= 0) {
			char c = s.charAt(i);
			int j = i - 1;
			buf[i] = (char)(c ^ 0x43);
			if (j < 0) {
				break;
			}
			i = j - 1;
			buf[j] = (char)(s.charAt(j) ^ 0x78);
		}
		return new String(buf);
	}

	// the callers name this decoder so
	public static String decodeText(String s) { return decodeString(s); }
	public static String errorMessage(String s) { return decodeString(s); }
	public static String ofMapImpl(String s) { return decodeString(s); }
}
