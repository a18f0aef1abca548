/*
 * Gives the script side access to device sensors: "start" builds one SensorListener per requested
 * sensor type and "stop" unregisters them. The listeners call back into onSensorChanged, which
 * wraps each reading as a JSON object and pushes it asynchronously to the callback id given at
 * start, keeping that callback open. The sensorListener array is the only record of active
 * listeners, so start first stops any existing set before replacing it.
 */
package com.sz.fspmobile.api;

import android.app.Activity;

import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.api.spec.FSPResult.ErrorCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorApi extends BaseFSPApi {

	private String callbackName = null;
	private SensorListener[] sensorListener = null;

	@Override
	public FSPResult execute(String action, JSONArray args, String callbackId) {
		try {
			callbackName = callbackId;
			FSPResult result = null;
			if (action.equals("start")) {
				result = start(args.getJSONArray(0), callbackId);
			}
			else if (action.equals("stop")) {
				result = stop();
			}
			else {
				result = new FSPResult(ErrorCode.INVALID_METHOD);
			}
			return result;
		}
		catch (Exception e) {
			logger.writeException("SensorApi", e);
			return new FSPResult(ErrorCode.ERROR, e.getMessage());
		}
	}

	protected FSPResult start(JSONArray args, String callback) throws Exception {

		Activity a = getActivity();
		boolean result = true;

		// 설정 갯수만큼 listener 채움
		if (sensorListener != null) {
			stop();
		}

		boolean is_all = false;
		// A -1 anywhere in the list means all sensors: for [1, -1, 4] a single listener of type -1
		// is built and the other entries are ignored.
		for (int i=0; i<args.length(); i++) {
			if (args.getInt(i) == -1) {
				is_all = true;
				break;
			}
		}

		if (is_all) {
			sensorListener = new SensorListener[1];
			sensorListener[0] = new SensorListener(a, this, callback, -1);
		} else {
			sensorListener = new SensorListener[args.length()];
			for (int i=0; i<args.length(); i++) {
				sensorListener[i] = new SensorListener(a, this, callback, args.getInt(i));
			}
		}

		for (int i = 0; i < sensorListener.length; ++i)
		{
			// Because of the short-circuit, once one listener fails to start the later ones are
			// not started, and the failure branch below then stops all of them.
			result = result && sensorListener[i].start();
		}

		FSPResult fspResult;
		if (result) {
			fspResult = new FSPResult(ErrorCode.NO_RESULT);
			// NO_RESULT with keepCallback leaves the callback open, so later readings can arrive
			// through sendAsyncResult.
			fspResult.setKeepCallback(true);
		} else {
			fspResult = new FSPResult(ErrorCode.ERROR, "failed sensor start.");
			stop();
		}
		return fspResult;
	}

	protected FSPResult stop() throws Exception {
		FSPResult result = new FSPResult(ErrorCode.OK);
		if (sensorListener != null) {
			for (int i = 0; i < sensorListener.length; ++i)
			{
				if (sensorListener[i] != null) {
					sensorListener[i].stop();
					sensorListener[i] = null;
				}
			}

		}
		return result;
	}

	public void onSensorChanged(int type, int accuracy, float[] values, String callback)
	{
		if (callback == null) {
			return;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", type);
			obj.put("accuracy", accuracy);
			JSONArray arrValues = new JSONArray();
			if (values != null) {
				for (int i = 0; i < values.length; i++) {
					arrValues.put(values[i]);
				}
			}
			obj.put("values", arrValues);
		} catch (JSONException e) {
		}
		FSPResult pluginResult = new FSPResult(ErrorCode.OK, obj);
		pluginResult.setKeepCallback(true);
		pluginResult.setJsonObject(true);
		sendAsyncResult(callback, pluginResult);
	}
}
