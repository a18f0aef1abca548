package com.sz.fspmobile.push;

import android.content.Context;
import android.os.Bundle;

import com.sz.fspmobile.R;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.config.UserConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.net.AsyncHttpRequestTask;
import com.sz.fspmobile.util.AppDataUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 기본적인 PUSH 메시지 처리를 위한 API 를 제공한다. 
 */
public class PushMessageApi {
	
	private Context context;
	private String requestUrl;
	
	public PushMessageApi(Context context) {
		this.context = context;
		requestUrl = context.getString(R.string.fsp_pushReceiveTimeUpdateUrl);
	}
	
	/**
	 * 푸시 메시지 수신 시간을 서버에 반영한다.
	 * @param messageID
	 * @param otherData
	 */
	public void updateReceivePush(final String messageID, final Bundle otherData) {
		// A null or empty fsp_pushReceiveTimeUpdateUrl resource turns off receive-time reporting
		// entirely.
		if(AppDataUtility.isNull(requestUrl))
			return;

		final Logger logger = Logger.getLogger();
		
		JSONObject message = new JSONObject();
		AppConfig appConfig = AppConfig.getSharedInstance();
		UserConfig userConfig = UserConfig.getSharedInstance();
		// A JSONException is swallowed, so the request is still sent with whatever fields were put
		// before it.
		try {
			String actionName = context.getString(R.string.fsp_pushReceiveTimeUpdateAction);
			if(AppDataUtility.isNotNull(actionName)) {
				message.put("fsp_action", actionName);
			}
			message.put("fsp_cmd", "receivePush");
			message.put("SITE_KEY", appConfig.getSiteKey());
			message.put("DVIC_ID", userConfig.getDeviceID());
			message.put("TOKEN", userConfig.getC2dmID());
			message.put("MSG_ID", messageID);
			message.put("OS_TP", appConfig.getDeviceOSType());
		} catch (JSONException e1) {
		}

		AsyncHttpRequestTask task = new AsyncHttpRequestTask() {
			@Override
			public void finish(ResultMessage result) {
				try {
					logger.debug("# 푸시 메시지 수신 시간 변경 처리 완료: " + result.mSuccess);

					if(result.mSuccess == true) {
						int newPushCount = result.mJson.getInt("BADGE");
					}

				} catch (Exception e) {
					logger.writeException("PushMessageApi#updateReceivedMessage", e);
				}
			}
		};
		// The call returns at once. The result is only logged in finish() on completion and is not
		// returned to the caller.
		task.execute(requestUrl, message);
	}

	/**
	 * 서버가 제어 코드로 요청한 단말 정보(앱의 로그, 설치된 앱 목록)를 수신 시간과 같은 경로로 서버에 보낸다.
	 * @param command fsp_cmd
	 * @param key 정보의 이름
	 * @param value 정보
	 */
	public void sendDeviceInfo(final String command, String key, Object value) {
		if(AppDataUtility.isNull(requestUrl))
			return;

		final Logger logger = Logger.getLogger();

		JSONObject message = new JSONObject();
		AppConfig appConfig = AppConfig.getSharedInstance();
		UserConfig userConfig = UserConfig.getSharedInstance();
		try {
			String actionName = context.getString(R.string.fsp_pushReceiveTimeUpdateAction);
			if(AppDataUtility.isNotNull(actionName)) {
				message.put("fsp_action", actionName);
			}
			message.put("fsp_cmd", command);
			message.put("SITE_KEY", appConfig.getSiteKey());
			message.put("DVIC_ID", userConfig.getDeviceID());
			message.put("OS_TP", appConfig.getDeviceOSType());
			message.put(key, value);
		} catch (JSONException e1) {
		}

		AsyncHttpRequestTask task = new AsyncHttpRequestTask() {
			@Override
			public void finish(ResultMessage result) {
				logger.debug("# " + command + " 처리 완료: " + result.mSuccess);
			}
		};
		task.execute(requestUrl, message);
	}

	/**
	 * Firebase 토큰이 변경되었을 때,
	 * 변경된 토큰을 서버에 전달한다.
	 * 디바이스 아이디가 없으면 서버에 반영하지 않는다.
	 * @param token
	 */
	public void updatePushToken(String token) {
		final Logger logger = Logger.getLogger();

		JSONObject message = new JSONObject();
		AppConfig appConfig = AppConfig.getSharedInstance();
		UserConfig userConfig = UserConfig.getSharedInstance();
		// The token is sent only once a device ID exists. onRegistered has already stored it
		// locally, so it can be sent later.
		if(userConfig.getDeviceID() == null || userConfig.getDeviceID().equals("")) {
			logger.debug("## 디바이스 아이디가 없어서, 푸시 토큰을 서버에 반영하지 못했습니다.");
			return;
		}

		// Token updates go to the start server URL, not the receive-time URL. They use their own
		// field names, e.g. "Token" instead of "TOKEN".
		String requestUrl = appConfig.getStartServerURL();
		try {
			message.put("fsp_cmd", "tokenUpdate");
			message.put("ConnKey", appConfig.getSiteKey());
			message.put("DeviceID", userConfig.getDeviceID());
			message.put("Token", token);
			message.put("Lang", appConfig.getLang());
		} catch (JSONException e1) {
		}

		AsyncHttpRequestTask task = new AsyncHttpRequestTask() {
			@Override
			public void finish(ResultMessage result) {
				try {
					logger.debug("## 푸시 토큰 수정 처리 결과 : " + result.mMessageCode);
				} catch (Exception e) {
					logger.writeException("FCMInstanceIdService#updatePushToken", e);
				}
			}
		};
		task.execute(requestUrl, message);
	}

}
