/*
 * Reads the server's reply to a failure report into a result code, a message and a resultData
 * string, and lets callers pull single values out of resultData by key. fromJSON reads the outer
 * object with org.json. getResultDataByName parses resultData again on every call.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.priretec.fido.uaf.application.SendUAFResponse;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.tokenmanager.TokenManagerText;

import org.json.JSONException;
import org.json.JSONObject;

public class FailAuthResContext implements JsonConvertible {

	private static final String CLASS_NAME = "FailAuthResContext";

	/** result code */
	private String resultCode;
	/** result message */
	private String resultMsg;
	/** result data */
	private String resultData;

	public FailAuthResContext() {
	}

	/**
	 * resultCode Getter
	 */
	public String getResultCode() {
		return resultCode;
	}

	/**
	 * resultMsg Getter
	 */
	public String getResultMsg() {
		return resultMsg;
	}
	/**
	 * Returns the value stored under the given name in resultData
	 *
	 * @param name data name
	 * @return the value, or null if it cannot be read
	 */
	public String getResultDataByName(String name) {
		String dataValue = null;
		OnePassLogger.d(CLASS_NAME,
				TokenManagerText.decodeText(""), SendUAFResponse.unscramble(""));
		// Any failure is logged and ends in a null return rather than an exception. That includes
		// a missing key and a resultData that is null or not a JSON object.
		try {
			JSONObject data = new JSONObject(resultData);
			// getString coerces non-string values to text, e.g. resultData {"count":3} with name
			// "count" yields "3".
			dataValue = data.getString(name);
		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME,
					TokenManagerText.decodeText(""),
					SendUAFResponse.unscramble("") + e.getMessage());
			OnePassLogger.e(CLASS_NAME,
					TokenManagerText.decodeText(""),
					SendUAFResponse.unscramble("") + name);
		}

		OnePassLogger.d(CLASS_NAME,
				TokenManagerText.decodeText(""), SendUAFResponse.unscramble(""));
		return dataValue;
	}
	/**
	 * resultData Getter
	 */
	public String getResultData() {
		return resultData;
	}

	/**
	 * resultCode Setter
	 */
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * resultMsg Setter
	 */
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	/**
	 * resultData Setter
	 */
	public void setResultData(String resultData) {
		this.resultData = resultData;
	}

	/**
	 * Json String to FailAuthResContext
	 */
	public static FailAuthResContext fromJSON(String jsonString)
			throws JSONException {
		FailAuthResContext output = new FailAuthResContext();

		// A malformed string throws JSONException to the caller instead of returning a partly
		// filled object.
		JSONObject obj = new JSONObject(jsonString);

		// Only keys that are present are copied, so absent ones stay null. getString coerces
		// values to text, so "resultData":{"k":"v"} is stored as the string {"k":"v"}, which
		// getResultDataByName("k") later reads as "v".
		if (obj.has("resultCode")) {
			output.setResultCode(obj.getString("resultCode"));
		}

		if (obj.has("resultMsg")) {
			output.setResultMsg(obj.getString("resultMsg"));
		}

		if (obj.has("resultData")) {
			output.setResultData(obj.getString("resultData"));
		}

		return output;
	}
}
