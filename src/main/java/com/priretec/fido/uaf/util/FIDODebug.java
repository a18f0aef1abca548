/*
 * Null-tolerant equality checks for comparing message values, plus formatting for the current time
 * and for two-dimensional byte arrays. In the typed comparisons two nulls count as equal and a
 * single null as unequal.
 */
package com.priretec.fido.uaf.util;

import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.application.StatusCode;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class FIDODebug {
	public static boolean Debug = true;

	public static boolean isEqualIgnoreCase(Object strMsg, Object stdMsg) {
		if (strMsg == null && stdMsg == null)
			return true;
		else if (strMsg == null || stdMsg == null)
			return false;
		// The toString forms are compared, so an Integer 5 and a String "5" count as equal here.
		return strMsg.toString().equalsIgnoreCase(stdMsg.toString());
	}

	public static boolean isByteEqual(Byte strMsg, Byte stdMsg) {
		if (strMsg == null)
			return stdMsg == null;
		return strMsg.equals(stdMsg);
	}

	public static boolean isBytesEqual(byte[] strMsg, byte[] stdMsg) {
		return Arrays.equals(strMsg, stdMsg);
	}

	public static boolean isBytesArrayEqual(byte[][] strMsg, byte[][] stdMsg) {
		if (strMsg == null)
			return stdMsg == null;
		if (stdMsg == null || strMsg.length != stdMsg.length)
			return false;
		// Once the lengths match, rows are compared by content in order.
		for (int i = 0; i < strMsg.length; i++)
			if (!Arrays.equals(strMsg[i], stdMsg[i]))
				return false;
		return true;
	}

	public static boolean isIntegerEqual(Integer strMsg, Integer stdMsg) {
		if (strMsg == null)
			return stdMsg == null;
		return strMsg.equals(stdMsg);
	}

	public static boolean isArrayEqual(Object[] strMsg, Object[] stdMsg) {
		if (strMsg == null)
			return stdMsg == null;
		// The Arrays.toString texts are compared, so distinct elements with identical toString
		// output count as equal.
		return Arrays.toString(strMsg).equals(Arrays.toString(stdMsg));
	}

	public static boolean isShortEqual(Short strMsg, Short stdMsg) {
		if (strMsg == null)
			return stdMsg == null;
		return strMsg.equals(stdMsg);
	}

	public static boolean isStringEqual(String strMsg, String stdMsg) {
		if (strMsg == null)
			return stdMsg == null;
		return strMsg.equals(stdMsg);
	}

	public static String formatNow() {
		Calendar now = Calendar.getInstance();
		Date alarmTimeDate = now.getTime();
		// The pattern comes from a decoded string, and each call builds a new formatter.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(StatusCode.decodeString(""));
		return simpleDateFormat.format(alarmTimeDate);
	}

	public static String bytesToString(byte[][] bytes) {
		StringBuffer strmsg = new StringBuffer();
		if (bytes != null) {
			strmsg.append(SendUAFResponse.unscramble(""));
			for (int i = 0; i < bytes.length; i++) {
				strmsg.append(Arrays.toString(bytes[i]));
				// The separator follows every row, the last one included.
				strmsg.append(StatusCode.decodeString(""));
			}
			strmsg.append(SendUAFResponse.unscramble(""));
		} else {
			// A null array gives the four-character text "null", not a null reference.
			return "null";
		}

		return strmsg.toString();
	}

	/**
	 * deepEquals compares nested arrays by content; the four methods below are aliases of this
	 * one.
	 */
	public static boolean safeEquals(Object a, Object b) { return java.util.Objects.deepEquals(a, b); }
	public static boolean isEqual(Object a, Object b) { return safeEquals(a, b); }
	public static boolean equalBytes(Object a, Object b) { return safeEquals(a, b); }
	public static boolean equalValues(Object a, Object b) { return safeEquals(a, b); }
	public static boolean areEqual(Object a, Object b) { return safeEquals(a, b); }
}
