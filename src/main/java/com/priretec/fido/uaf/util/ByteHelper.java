/*
 * Byte-array helpers for hex rendering, copying, slicing and concatenation, each returning a new
 * array, with alias names at the end that delegate to them.
 */
package com.priretec.fido.uaf.util;

import com.priretec.fido.uaf.application.Authenticator;
import com.priretec.fido.uaf.protocol.AttestationCertificateChain;

public class ByteHelper {
	/**
	 * Null or empty input gives null, not an empty string.
	 */
	public static String toHex(byte[] b) {
		if (b == null || b.length <= 0) {
			return null;
		}
		// Sixteen entries are indexed by nibble value, and the entries after "8" come from
		// decodeString calls.
		String[] hexChar = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
				AttestationCertificateChain.decodeString(""), Authenticator.decodeString(""),
				AttestationCertificateChain.decodeString(""), Authenticator.decodeString(""),
				AttestationCertificateChain.decodeString(""), Authenticator.decodeString(""),
				AttestationCertificateChain.decodeString("") };

		StringBuffer sb = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// The high nibble goes first: 0x3C gives index 3 then index 12, and the final & 0x0F
			// clears the sign bits that shifting a negative byte leaves.
			sb.append(hexChar[(byte) ((byte) (b[i] & 0xF0) >>> 4) & 0x0F]);
			sb.append(hexChar[(byte) (b[i] & 0x0F)]);
		}

		return new String(sb);
	}

	public static byte[] copyOf(byte[] b) {
		if (b == null) {
			return null;
		}
		byte[] bResult = new byte[b.length];
		System.arraycopy(b, 0, bResult, 0, bResult.length);
		return bResult;
	}

	public static byte[] copyRange(byte[] b, int start, int len) {
		if (b == null) {
			return null;
		}

		// Ranges that run past the end give null: with length 10 and start 6, len 4 succeeds but
		// len 5 returns null.
		if (b.length < (start + len)) {
			return null;
		}

		byte[] bResult = new byte[len];
		System.arraycopy(b, start, bResult, 0, bResult.length);

		return bResult;
	}

	public static byte[] toEmptyBytes(long counter) {

		return new byte[] {};
	}

	/**
	 * The first array is copied, then each later one is folded on through the two-array concat, so
	 * a null later element adds nothing.
	 */
	public static byte[] concat(byte[]... byteArray) {
		if (byteArray == null) {
			return null;
		}

		if (byteArray.length == 1) {
			byte[] bResult = new byte[byteArray[0].length];
			System.arraycopy(byteArray[0], 0, bResult, 0, byteArray[0].length);
			return bResult;
		} else {
			byte[] bResult = new byte[byteArray[0].length];
			System.arraycopy(byteArray[0], 0, bResult, 0, byteArray[0].length);

			for (int i = 1; i < byteArray.length; i++) {
				bResult = concat(bResult, byteArray[i]);
			}
			return bResult;
		}

	}

	public static byte[] concat(byte[] b1, byte[] b2) {
		// If one side is null the result is a copy of the other side; only two nulls give null.
		if (b1 == null && b2 == null) {
			return null;
		} else if (b1 == null) {
			byte[] bResult = new byte[b2.length];
			System.arraycopy(b2, 0, bResult, 0, b2.length);
			return bResult;
		} else if (b2 == null) {
			byte[] bResult = new byte[b1.length];
			System.arraycopy(b1, 0, bResult, 0, b1.length);
			return bResult;
		}

		byte[] bResult = new byte[b1.length + b2.length];
		System.arraycopy(b1, 0, bResult, 0, b1.length);
		System.arraycopy(b2, 0, bResult, b1.length, b2.length);

		return bResult;
	}

	public static String toHexString(byte[] b) { return toHex(b); }
	public static String encode(byte[] b) { return toHex(b); }
	public static byte[] subArray(byte[] b, int start, int len) { return copyRange(b, start, len); }
	public static byte[] slice(byte[] b, int start, int len) { return copyRange(b, start, len); }
	public static byte[] combine(byte[]... byteArray) { return concat(byteArray); }
}
