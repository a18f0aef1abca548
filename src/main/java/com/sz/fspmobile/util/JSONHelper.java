package com.sz.fspmobile.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSONObject 값 조회 유틸리티: 값이 없거나 형이 다르면 예외 대신 기본값을 반환한다.
 */
public class JSONHelper {

	public static String getJSONValue(JSONObject json, String key) {
		return getJSONValue(json, key, "");
	}

	public static String getJSONValue(JSONObject json, String key, String defValue) {
		if (json == null || key == null || !json.has(key) || json.isNull(key)) {
			return defValue;
		}
		return json.optString(key, defValue);
	}

	public static String getJsonString(JSONObject json, String key) {
		return getJSONValue(json, key, "");
	}

	public static String getJsonStringNull(JSONObject json, String key) {
		return getJSONValue(json, key, null);
	}

	public static int getJsonInt(JSONObject json, String key) {
		return json == null ? 0 : json.optInt(key, 0);
	}

	public static float getJsonFloat(JSONObject json, String key) {
		return json == null ? 0f : (float) json.optDouble(key, 0d);
	}

	public static boolean getBoolean(JSONObject json, String key) {
		return json != null && json.optBoolean(key, false);
	}

	public static JSONArray getJsonArray(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	/**
	 * JSON 문자열 안에 넣을 값의 역슬래시와 따옴표를 이스케이프한다.
	 */
	public static String replaceJsonString(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\u0027");
	}
}
