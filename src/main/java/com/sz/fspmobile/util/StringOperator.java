package com.sz.fspmobile.util;

/**
 * 문자열 치환 유틸리티
 */
public class StringOperator {

	/**
	 * source 안의 모든 target 을 value 로 바꾼다.
	 */
	public static String replaceString(String source, String target, Object value) {
		if (source == null || target == null || target.length() == 0) {
			return source;
		}
		return source.replace(target, String.valueOf(value));
	}

	/**
	 * source 안의 target+순번(@0, @1 ...)을 values 의 같은 순번 값으로 바꾼다.
	 */
	public static String replaceString(String source, String target, Object[] values) {
		if (values == null) {
			return source;
		}
		String ret = source;
		// 큰 순번부터 바꿔야 @1 이 @10 의 앞부분을 바꾸지 않는다.
		for (int i = values.length - 1; i >= 0; i--) {
			ret = replaceString(ret, target + i, values[i]);
		}
		return ret;
	}
}
