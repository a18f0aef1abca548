package com.dalleria.oms.bioserver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Takes the HTTP reply of a bio server request (resultCode = HTTP status, resultData = body) and hands the
 * server's answer on to the manager: every field of the JSON body under its own key (resultCode, resultMsg,
 * resultData, localFailCnt, ...).
 */
class ServiceResponseHandler extends Handler {

	private final BioServerManager manager;

	ServiceResponseHandler(BioServerManager manager) {
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle reply = msg.getData();
		Bundle result = new Bundle();
		String body = reply.getString(BioServerManager.KEY_RESULTDATA);
		try {
			if (reply.getInt(BioServerManager.KEY_RESULTCODE) != 200 || body == null) {
				throw new JSONException(reply.getString(BioServerManager.KEY_RESULTMSG));
			}
			JSONObject json = new JSONObject(body);
			for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
				String key = keys.next();
				result.putString(key, json.get(key).toString());
			}
		} catch (JSONException e) {
			result.putString(BioServerManager.KEY_RESULTCODE, String.valueOf(reply.getInt(BioServerManager.KEY_RESULTCODE)));
			result.putString(BioServerManager.KEY_RESULTMSG, e.getMessage());
		}
		manager.deliverResult(result);
	}
}
