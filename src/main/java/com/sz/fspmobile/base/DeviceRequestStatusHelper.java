/*
 * Reads the StatusInfo object of a device status response and records an approved or rejected
 * status in UserConfig. The fields are copied into a Bundle on a MSG_HTTP_END_REQUEST message for
 * the handler.
 */
package com.sz.fspmobile.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sz.fspmobile.config.UserConfig;
import com.sz.fspmobile.net.DefaultRequestHelper;
import com.sz.fspmobile.net.HttpMessageHelper;
import com.sz.fspmobile.util.AppDataUtility;

import org.json.JSONObject;

public class DeviceRequestStatusHelper extends DefaultRequestHelper {

	public DeviceRequestStatusHelper(Handler handler) {
		super(handler);
	}

	@Override
	protected Message afterResponse(JSONObject root) {

		JSONObject json = HttpMessageHelper.getJSONObject(root,
				"StatusInfo");
		Message msg = this.handler.obtainMessage();
		msg.what = MSG_HTTP_END_REQUEST;

		Bundle bundle = new Bundle();

		// Without StatusInfo, the message is still returned, with an empty bundle.
		if (json != null) {
			String stat = HttpMessageHelper.getString(json, "STAT");
			String deviceId = HttpMessageHelper.getString(json, "DEVICE_ID");
			
			// Approval needs both the OK prefix and a non-empty device ID, while REJECT is
			// recorded by prefix alone. Other statuses leave UserConfig unchanged.
			if (stat.startsWith(DeviceStatus.OK.getValue())
					&& AppDataUtility.isNotNull(deviceId)) {
				UserConfig config = UserConfig.getSharedInstance();
				config.setDeviceStatus(DeviceStatus.OK.getValue());
				config.setDeviceID(HttpMessageHelper.getString(json, "DEVICE_ID"));
			}
			else if (stat.startsWith(DeviceStatus.REJECT.getValue())){
				UserConfig config = UserConfig.getSharedInstance();
				config.setDeviceStatus(DeviceStatus.REJECT.getValue());
				config.setDeviceID(HttpMessageHelper.getString(json, "REJECT_REASON"));
			}
			
			// All four fields are copied whatever the status, so the handler can read them.
			bundle.putString("STAT", stat);

			bundle.putString(
					"DEVICE_ID",
					deviceId);

			bundle.putString("STAT_DT",
					HttpMessageHelper.getString(json,
							"STAT_DT"));

			bundle.putString("REJECT_REASON",
					HttpMessageHelper.getString(json,
							"REJECT_REASON"));
		}

		msg.setData(bundle);
		return msg;
	}
}
