/*
 * Builds the JSON request bodies for the authentication, device, menu, push and device-policy
 * calls from app, user and server config singletons, and reads fields back out of the server's
 * JSON replies. The builders return null when a put throws JSONException, except the login
 * builder, which throws IllegalArgumentException with a configured message instead. The readers
 * turn missing keys into defaults ("-1", "" or null) instead of throwing, and isSuccessResult
 * compares getErrorCode's result with SUCCESS_CODE.
 */
package com.sz.fspmobile.net;

import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.config.ServerConfig;
import com.sz.fspmobile.config.UserConfig;
import com.sz.fspmobile.interfaces.MyAppConfig;
import com.sz.fspmobile.util.ResourceHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpMessageHelper {

	// ////////////////////////////////////////////////////////////////////////
	// public constants

	public static final String SUCCESS_CODE = "0";

	public static final String KEY_ERROR_CODE = "ErrorCode";
	public static final String KEY_ERROR_MSG = "ErrorMsg";

	// ////////////////////////////////////////////////////////////////////////
	// public methods

	// authentication-start
	public static JSONObject getStartMessage(String strRSAEncryptKey) {
		JSONObject message = new JSONObject();
		AppConfig appConfig = AppConfig.getSharedInstance();
		UserConfig userConfig = UserConfig.getSharedInstance();
		try {
			message.put("ConnKey", appConfig.getSiteKey());
			message.put("CurrVer", userConfig.getCurrentAppVersion());
			message.put("OSType", appConfig.getDeviceOSType());
			message.put("OSBldID", appConfig.getDeviceOSVersion());
			message.put("Token", userConfig.getC2dmID());
			message.put("UUID", appConfig.getDeviceUuid());
			message.put("MobileNo", "");
			message.put("Model", appConfig.getDeviceModel());
			message.put("DeviceID", userConfig.getDeviceID());
			message.put("SvrID", appConfig.getServerID());
			message.put("RSAPubKey", strRSAEncryptKey);
		} catch (JSONException e) {
			return null;
		}
		return message;
	}

	// authentication-aes
	public static JSONObject getAESMessage(String strRSAEncryptKey,
			String strRSAEncryptedAESKey) {
		JSONObject message = new JSONObject();
		try {
			AppConfig appConfig = AppConfig.getSharedInstance();
			message.put("Lang", appConfig.getLang());
			message.put("ConnKey", appConfig.getSiteKey());
			message.put("RSAPubKey", strRSAEncryptKey);
			message.put("CryptoConnKey", strRSAEncryptedAESKey);
		} catch (JSONException e) {
			return null;
		}
		return message;
	}

	// authentication-login
	public static JSONObject getLoginMessage(String userID, String password) {
		JSONObject message = new JSONObject();
		MyAppConfig myConfig = AppConfig.getSharedInstance().getMyAppConfig();
		try {
			message.put("UserID", userID);
			String cryptoPassword = password;
			String pwdCryptoType = "";
			message.put("PWD", cryptoPassword);
			message.put("PWDCryptoType", pwdCryptoType);
			AppConfig appConfig = AppConfig.getSharedInstance();
			message.put("UUID", appConfig.getDeviceUuid());
			message.put("MobileNo", appConfig.getPhoneNumber(false));
			message.put("Lang", appConfig.getLang());
			message.put("DeviceID", UserConfig.getSharedInstance()
					.getDeviceID());
			message.put("ConnKey", appConfig.getSiteKey());
			message.put("OSType", appConfig.getDeviceOSType());
			message.put("OSBldID", appConfig.getDeviceOSVersion());
			message.put("Model", appConfig.getDeviceModel());
		} catch (JSONException e) {
			throw new IllegalArgumentException(myConfig.getShowErrorMessage(
					"FMCLO00002", "failed to make json", null));
		}
		return message;
	}

	// authentication-device request
	public static JSONObject getDeviceRequestMessage(String userID,
			String password) {
		JSONObject message = new JSONObject();
		try {
			message.put("UserID", userID);
			message.put("PWD", password);
			AppConfig appConfig = AppConfig.getSharedInstance();
			UserConfig userConfig = UserConfig.getSharedInstance();
			message.put("ConnKey", appConfig.getSiteKey());
			message.put("OSType", appConfig.getDeviceOSType());
			message.put("OSBldID", appConfig.getDeviceOSVersion());
			message.put("Token", userConfig.getC2dmID());
			message.put("UUID", appConfig.getDeviceUuid());
			message.put("MobileNo", "");
			message.put("Model", appConfig.getDeviceModel());
			message.put("Lang", appConfig.getLang());
			message.put("LocX", "");
			message.put("LocY", "");
			message.put("LocZ", "");
		} catch (JSONException e) {
			return null;
		}
		return message;
	}

	// authentication-device request status
	public static JSONObject getDeviceRequestStatusMessage(String reqNo) {
		JSONObject message = new JSONObject();
		try {
			AppConfig appConfig = AppConfig.getSharedInstance();
			message.put("ConnKey", appConfig.getSiteKey());
			message.put("ReqNo", reqNo);
			message.put("Lang", appConfig.getLang());
		} catch (JSONException e) {
			return null;
		}
		return message;
	}

	// menu
	public static JSONObject getMenuMessage(String userID) {
		JSONObject message = new JSONObject();
		AppConfig appConfig = AppConfig.getSharedInstance();
		ServerConfig svrConfig = FSPConfig.getInstance().getServerConfig();
		ResourceHelper resMgr = FSPConfig.getInstance().getResourceHelper();
		try {
			if (userID != null) {
				message.put("UserID", userID);
			}
			message.put("OSType", appConfig.getDeviceOSType());
			message.put("DensityType", resMgr.getDensityType());
			message.put("ScreenWidth", resMgr.getScreenWidth());
			message.put("ScreenHeight", resMgr.getScreenHeight());
			message.put("DevDeviceYN", svrConfig.getDevDevice());
			message.put("Lang", appConfig.getLang());
			message.put("ConnKey", appConfig.getSiteKey());
		} catch (JSONException e) {
			return null;
		}
		return message;
	}

	/**
	 * The UserID field holds the device ID, not a user ID.
	 */
	public static JSONObject getPushConfirmMessage(String messageID) {
		JSONObject message = new JSONObject();
		try {
			message.put("UserID",
					UserConfig.getSharedInstance().getDeviceID());
			message.put("MessageID", messageID);
		} catch (JSONException e) {
			return null;
		}
		return message;
	}

	public static JSONObject getPushNoSendMessage() {
		JSONObject message = new JSONObject();
		try {
			message.put("UserID",
					UserConfig.getSharedInstance().getDeviceID());

		} catch (JSONException e) {
			return null;
		}
		return message;
	}

	/**
	 * otherData entries are added after the fixed fields, so a key such as "ProcType" in the map
	 * overwrites the value set from messageID.
	 */
	public static JSONObject getDevicePolicyMessage(String messageID,
			HashMap<String, String> otherData) {
		JSONObject message = new JSONObject();
		AppConfig appConfig = AppConfig.getSharedInstance();
		UserConfig userConfig = UserConfig.getSharedInstance();
		try {
			message.put("fsp_action", "DevicePolicyAction");
			message.put("ConnKey", appConfig.getSiteKey());
			message.put("DeviceID", userConfig.getDeviceID());
			message.put("ProcType", messageID);

			if (otherData != null) {
				Set<String> keys = otherData.keySet();
				Iterator<String> iterator = keys.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					message.put(key, otherData.get(key));
				}
			}
		} catch (JSONException e) {
			return null;
		}
		return message;
	}

	// ////////////////////////////////////////////////////////////////////////
	// manipulate JSON returned from server

	public static JSONObject getResponseMessage(String resMessage) {
		JSONObject json = null;
		if (resMessage == null || resMessage.equals("")) {
			json = null;
		} else {
			try {
				json = new JSONObject(resMessage);
			} catch (JSONException e) {
				// ill-formed response from server
			}
		}
		return json;
	}

	/**
	 * A missing key or an empty-string value gives "-1"; any other value is turned into a string,
	 * e.g. Integer 0 becomes "0". json itself must not be null.
	 */
	public static String getErrorCode(JSONObject json) {
		Object obj = null;
		try {
			obj = json.get(KEY_ERROR_CODE);
		} catch (JSONException e) {
			// ignore
		}
		if (obj == null || obj.equals("")) {
			return "-1";
		} else {
			return obj.toString();
		}
	}

	/**
	 * A missing key gives "", and so does a value that reads as the text "null".
	 */
	public static String getString(JSONObject json, String key) {
		String obj = "";
		try {
			obj = json.getString(key);
		} catch (JSONException e) {
			// ignore
		}
		if (obj == null || obj.equals("null")) {
			return "";
		} else {
			return obj;
		}
	}

	/**
	 * Returns null when the key is missing or its value is not a JSON object.
	 */
	public static JSONObject getJSONObject(JSONObject json, String key) {
		JSONObject obj = null;
		try {
			obj = json.getJSONObject(key);
		} catch (JSONException e) {
			// ignore
		}
		return obj;
	}

	/**
	 * Returns "" when ErrorMsg is missing; other values are turned into strings.
	 */
	public static String getErrorMsg(JSONObject json) {
		Object obj = "";
		try {
			obj = json.get(KEY_ERROR_MSG);
		} catch (JSONException e) {
			// ignore
		}
		if (obj == null) {
			return "";
		} else {
			return obj.toString();
		}
	}

	public static boolean isSuccessResult(JSONObject json) {
		return getErrorCode(json).equals(SUCCESS_CODE);
	}

}
