package com.sz.fspmobile.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 문자열 값과 날짜 처리 유틸리티
 */
public class AppDataUtility {

	public static boolean isNull(String value) {
		return value == null || value.trim().length() == 0 || value.equals("null");
	}

	public static boolean isNotNull(String value) {
		return !isNull(value);
	}

	/**
	 * 현재 시각을 주어진 형식의 문자열로 반환한다.
	 */
	public static String getDateTimeString(String format) {
		return getDateTimeString(new SimpleDateFormat(format), System.currentTimeMillis());
	}

	public static String getDateTimeString(SimpleDateFormat format, long time) {
		return format.format(new Date(time));
	}

	/**
	 * 날짜 문자열을 밀리초로 바꾼다. 형식이 맞지 않으면 0을 반환한다.
	 */
	public static long getTime(String value, SimpleDateFormat format) {
		try {
			return format.parse(value).getTime();
		} catch (ParseException e) {
			return 0L;
		}
	}
}
