/*
 * Stores string key/value pairs in a SharedPreferences file named by SHARED_DATA_ID, driven by
 * action names passed to execute. execute opens the preferences on its first call and keeps them
 * in a field that every other method reads, so the public methods depend on execute having run at
 * least once. Reads return missing keys as empty strings. Each write or removal batches its
 * changes in one editor and commits them synchronously.
 */
package com.sz.fspmobile.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.api.spec.FSPResult.ErrorCode;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharedDataApi extends BaseFSPApi {

	public static final String SHARED_DATA_ID = "FSPmobile_SharedData";
	private SharedPreferences sharedPreference;

	@Override
	public FSPResult execute(String action, JSONArray args, String callbackId) {
		try {
			if (sharedPreference == null) {
				sharedPreference = getActivity().getSharedPreferences(SHARED_DATA_ID, Context.MODE_PRIVATE);
			}
			
			FSPResult result = null;
			if (action.equals("getValue")) {
				result = getValue(args.getString(0));
			}
			else if (action.equals("setValue")) {
				result = setValue(args.getString(0), args.getString(1));
			}
			else if (action.equals("remove")) {
				result = remove(args.getString(0));
			}
			else if (action.equals("setValues")) {
				result = setValues(args.getJSONObject(0));
			}
			else if (action.equals("getValues")) {
				result = getValues(args.getString(0));
			}
			else if (action.equals("removes")) {
				result = removes(args.getString(0));
			}
			else if (action.equals("getValueAll")) {
				result = getValueAll();
			}
			else if (action.equals("removeAll")) {
				result = removeAll();
			}
			else {
				result = new FSPResult(ErrorCode.INVALID_METHOD);
			}
			return result;
		}
		catch (Exception e) {
			logger.writeException("SharedDataApi", e);
			return new FSPResult(ErrorCode.ERROR, e.getMessage());
		}
	}

	/**
	 * 해당 키의 값을 SharedData에서 얻어온다.
	 * @param key: SharedData에 등록된 키 값
	 * @return 등록된 key에 따른 value
	 */

	public FSPResult getValue(String key) {

		// A missing key yields an empty string, so callers cannot tell an absent key from a stored
		// empty value.
		String value = sharedPreference.getString(key, "");
		
		return new FSPResult(ErrorCode.OK, value);
	}

	/**
	 * 해당 키의 값을 SharedData에서 얻어온다.
	 * @param key: SharedData에 등록된 키 값
	 * @return 등록된 key에 따른 value
	 */
	public FSPResult getValues(String key) throws Exception {

		// Keys are split on commas without trimming: "a,b" returns {"result":{"a":…,"b":…}}, while
		// "a, b" looks up " b".
		String[] strKey = key.split(",");
		
		JSONObject result = new JSONObject();
		
		for (int i = 0; i < strKey.length; i++) {
			result.put(strKey[i], sharedPreference.getString(strKey[i], ""));
		}
		
		JSONObject resultObj = new JSONObject();
		resultObj.put("result", result);
		
		return new FSPResult(ErrorCode.OK, resultObj);
	}

	/**
	 * SharedData에 등록된 모든 키값, value 값을 홤께 얻어온다.
	 * @return 등록된 모든 key, value
	 */
	public FSPResult getValueAll() throws Exception {

		Map<String, ?> result = sharedPreference.getAll();
		
		JSONObject jsonObject = new JSONObject();
		
		for (Map.Entry<String, ?> entry : result.entrySet()) {
			// toString turns non-string preferences into text, so every value comes back as a
			// string.
			jsonObject.put(entry.getKey(), entry.getValue().toString());
		}
		
		JSONObject resultObj = new JSONObject();
		resultObj.put("result", jsonObject);
		
		return new FSPResult(ErrorCode.OK, resultObj);
	}

	/**
	 * SharedData에 해당 키의 값을 저장한다.
	 * @param key: SharedData에 저장할 키
	 * @param value: 저장할 값
	 * @return 값을 저장한 여부
	 */

	public FSPResult setValue(String key, String value) {
		SharedPreferences.Editor data = sharedPreference.edit();

		data.putString(key, value);
		data.commit();
		return new FSPResult(ErrorCode.OK);
	}
	
	public FSPResult setValues(JSONObject jsonObj) throws Exception {
		SharedPreferences.Editor data = sharedPreference.edit();
		// An empty object has length 0, so the loop never reaches names(), which gives null for an
		// object with no keys. Values that are not strings are coerced to text by getString.
		for (int i = 0; i < jsonObj.length(); i++) {
			data.putString(jsonObj.names().getString(i), jsonObj.getString(jsonObj.names().getString(i)));
        }
		
		data.commit();
		
		return new FSPResult(ErrorCode.OK);
	}

	public FSPResult remove(String key) throws Exception {
		SharedPreferences.Editor data = sharedPreference.edit();
		data.remove(key);
		data.commit();
		return new FSPResult(ErrorCode.OK);
	}

	public FSPResult removes(String key) {

		// Uses the same comma splitting as getValues; all removals go into one editor and are
		// committed together.
		String[] strKey = key.split(",");
		
		SharedPreferences.Editor data = sharedPreference.edit();
		
		for (int i = 0; i < strKey.length; i++) {
			data.remove(strKey[i]);
		}
		data.commit();
		return new FSPResult(ErrorCode.OK);
	}

	public FSPResult removeAll() {
		// Removes each key in a snapshot taken from getAll, then commits once.
		Map<String, ?> map = sharedPreference.getAll();
		SharedPreferences.Editor data = sharedPreference.edit();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			data.remove(entry.getKey());
		}
		data.commit();
		return new FSPResult(ErrorCode.OK);
	}
}
