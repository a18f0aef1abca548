package com.dalleria.touchen.onepass.sdk.state;

import android.content.Context;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.priretec.fido.uaf.application.StatusCode;
import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.common.http.RaonHttpManager;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.callback.IOnePassAsmListUIHelper;
import com.dalleria.touchen.onepass.sdk.common.RaonUtil;
import com.dalleria.touchen.onepass.sdk.structs.AuthInfo;
import com.dalleria.touchen.onepass.sdk.structs.AuthenticatorButtons;
import com.dalleria.touchen.onepass.sdk.tokenmanager.AesCipher;

import java.util.HashMap;
import java.util.Map;

// 기본 설정들을 모아놓는 곳.
public class SdkConfig {

	private final static String TAG = "OPDataManager";
	
	private static String appKey; // 어플리케이션 키

	private static String userId;
	private static String language;
	private static int logLevel = 1;
	private static String deviceType;
	private static AuthInfo authInfo;
	private static String appName = null;
	private static int fontSize = 0; // 글씨의 크기
	private static Typeface primaryTypeface;
	private static Typeface secondaryTypeface;
	private static int loginMode = 0; // 로그인 모드
	private static byte[] challenge = null;
	private static String sessionKey;
	private static Map<String, Object> valueMap = null;
	private static AdditionalInfoContext additionalInfo = null;
	private static Bundle extras = null;
	private static int displayMode = 0;

	private static boolean secureMode = false;
	private static String sessionToken = null;

	private static boolean debugFlag = false;
	private static String supportedLocaleText = "UTF-8";
	private static String[] allowedItems = null;
	private static boolean autoLogin = false;
	private static boolean useCache = true;
	private static int maxRetry = 1;
	private static int timeoutSec = 10;
	private static int pollInterval = 30;
	private static boolean bioEnabled = false;
	private static String callbackUrl;
	private static String[] languages = null;
	private static String[] supportedLocales = null;

	private static IOnePassAsmListUIHelper uiHelper = null;

	/**
	 * Returns current language.
	 * 
	 * @return Language code.
	 */
	public static String getLanguage() {
		OnePassLogger.i(TAG, StatusCode.decodeString(""), AesCipher.decrypt("") + language);
		return language;
	}

	/**
	 * Sets language.
	 * 
	 * @param languageCode
	 *            Language code.
	 */
	public static void setLanguage(String languageCode) {
		OnePassLogger.d(TAG, StatusCode.decodeString(""), AesCipher.decrypt(""));
		OnePassLogger.i(TAG, StatusCode.decodeString(""), AesCipher.decrypt("") + languageCode);
		language = languageCode;
		OnePassLogger.d(TAG, StatusCode.decodeString(""), AesCipher.decrypt(""));
	}

	public static void setAppKey(String key) {
		OnePassLogger.i(TAG, StatusCode.decodeString(""), AesCipher.decrypt("") + key);
		appKey = key;
		OnePassLogger.d(TAG, StatusCode.decodeString(""), AesCipher.decrypt(""));
	}

	public static String getAppKey() {
		OnePassLogger.i(TAG, StatusCode.decodeString(""), AesCipher.decrypt("") + appKey);
		return appKey;
	}

	/**
	 * Returns device unique ID.
	 * 
	 * @param context
	 *            Android application context.
	 * @return Device id.
	 */
	public static String getDeviceId(Context context) {
		return RaonUtil.getDeviceID(context);
	}

	/**
	 * Returns device type.
	 * 
	 * @return Device type.
	 */
	public static String getDeviceType() {
		return deviceType;
	}

	/**
	 * Sets device type.
	 * 
	 * @param type
	 *            Device type.
	 */
	public static void setDeviceType(String type) {

		OnePassLogger.d(TAG, StatusCode.decodeString(""), AesCipher.decrypt(""));
		OnePassLogger.i(TAG, StatusCode.decodeString(""), AesCipher.decrypt("")
				+ type);
		deviceType = type;
		OnePassLogger.d(TAG, StatusCode.decodeString(""), AesCipher.decrypt(""));
	}

	/**
	 * Sets user id.
	 * 
	 * @param id
	 *            User id.
	 */
	public static void setUserId(String id) {
		OnePassLogger.d(TAG, StatusCode.decodeString(""), AesCipher.decrypt(""));
		OnePassLogger.i(TAG, StatusCode.decodeString(""), AesCipher.decrypt("") + id);
		userId = id;
		OnePassLogger.d(TAG, StatusCode.decodeString(""), AesCipher.decrypt(""));
	}

	/**
	 * Sets session key.
	 * 
	 * @param key
	 *            session key.
	 */
	public static void setSessionKey(String key) {
		OnePassLogger.d(TAG, StatusCode.decodeString(""), AesCipher.decrypt(""));
		OnePassLogger.i(TAG, StatusCode.decodeString(""), AesCipher.decrypt("") + key);
		sessionKey = key;
		OnePassLogger.d(TAG, StatusCode.decodeString(""), AesCipher.decrypt(""));
	}

	/**
	 * Returns user id.
	 * 
	 * @return User id.
	 */
	public static String getUserId() {
		OnePassLogger.i(TAG, StatusCode.decodeString(""), AesCipher.decrypt("") + userId);
		return userId;
	}

	/**
	 * Returns session key.
	 * 
	 * @return session key.
	 */
	public static String getSessionKey() {
		OnePassLogger.i(TAG, StatusCode.decodeString(""), AesCipher.decrypt("") + sessionKey);
		return sessionKey;
	}

	/**
	 * Returns current authentication information.
	 * 
	 * @return Authentication information.
	 */
	public static AuthInfo getAuthInfo() {
		return authInfo;
	}

	/**
	 * Sets current authentication information.
	 * 
	 * @param info
	 *            Authentication information.
	 */
	public static void setAuthInfo(AuthInfo info) {

		OnePassLogger.d(TAG, StatusCode.decodeString(""), AesCipher.decrypt(""));
		OnePassLogger.i(TAG, StatusCode.decodeString(""), AesCipher.decrypt("")
				+ info);
		authInfo = info;
		OnePassLogger.d(TAG, StatusCode.decodeString(""), AesCipher.decrypt(""));
	}

	/**
	 * Sets log level.
	 * 
	 * @param level
	 *            Log level.
	 */
	public static void setLogLevel(int level) {

		OnePassLogger.d(TAG, StatusCode.decodeString(""), AesCipher.decrypt(""));
		OnePassLogger.i(TAG, StatusCode.decodeString(""), AesCipher.decrypt("")
				+ level);
		logLevel = level;
		OnePassLogger.d(TAG, StatusCode.decodeString(""), AesCipher.decrypt(""));
	}

	/**
	 * Returns current log level.
	 * 
	 * @return Log level.
	 */
	public static int getLogLevel() {

		OnePassLogger.i(TAG, StatusCode.decodeString(""), AesCipher.decrypt("")
				+ logLevel);
		return logLevel;
	}
	
	public static String getAppName(Context context) {
		
		if (appName == null) {
			// default value.
			int rId = RaonUtil.getResourceID(StatusCode.decodeString(""), AesCipher
					.decrypt(""), context);
			return context.getString(rId);
		} else {
			return appName;
		}
	}
	
	/**
	 * Set application name.
	 * @param name Application name.
	 */
	public static void setAppName(String name) {
		OnePassLogger.d(TAG, StatusCode.decodeString(""), AesCipher.decrypt(""));
		OnePassLogger.i(TAG, StatusCode.decodeString(""), AesCipher.decrypt("") + name);
		appName = name;
		OnePassLogger.d(TAG, StatusCode.decodeString(""), AesCipher.decrypt(""));
	}
	
	public static int getFontSize(Context context) {
		if (fontSize <= 0) {
			return 0;
		}
		
		return fontSize;
	}
	
	public static void setFontSize(int size) {
		OnePassLogger.d(TAG, StatusCode.decodeString(""), AesCipher.decrypt(""));
		OnePassLogger.i(TAG, StatusCode.decodeString(""), AesCipher.decrypt("") + size);
		fontSize = size;
	}
	
	public static void setPrimaryTypeface(Typeface typeface)
	{
		primaryTypeface = typeface;
	}
	
	public static void setSecondaryTypeface(Typeface typeface)
	{
		secondaryTypeface = typeface;
	}
	
	public static Typeface getPrimaryTypeface()
	{
		return primaryTypeface;
	}
	
	public static Typeface getSecondaryTypeface()
	{
		return secondaryTypeface;
	}
	
	public static void setChallenge(byte[] challenge)
	{
		SdkConfig.challenge = challenge;
	}
	
	public static byte[] getChallenge()
	{
		return challenge;
	}
	
	public static void putValue(String key, int value)
	{
		if (SdkConfig.valueMap == null)
			SdkConfig.valueMap = new HashMap<String, Object>();
		
		SdkConfig.valueMap.put(key, Integer.valueOf(value));
	}
	
	public static int getValue(String key)
	{
		if (SdkConfig.valueMap == null)
			return -1;
		
		if (SdkConfig.valueMap.containsKey(key) == false)
			return -2;
		
		return ((Integer)SdkConfig.valueMap.get(key)).intValue();
	}
	
	public static void setLoginMode(int mode)
	{
		SdkConfig.loginMode = mode;
	}
	
	public static int getLoginMode()
	{
		return SdkConfig.loginMode;
	}	
	
	public static void setAdditionalInfo(AdditionalInfoContext context)
	{
		SdkConfig.additionalInfo = context;
	}
	
	public static AdditionalInfoContext getAdditionalInfo()
	{
		return SdkConfig.additionalInfo;
	}
	
	public static void setExtras(Bundle bundle)
	{
		SdkConfig.extras = bundle;
	}
	
	public static Bundle getExtras()
	{
		return SdkConfig.extras;
	}

	public static void setSecureMode(boolean mode)
	{
		SdkConfig.secureMode = mode;
	}
	
	public static boolean isSecureMode()
	{
		return SdkConfig.secureMode;
	}
	
	public static void setSessionToken(String str)
	{
		SdkConfig.sessionToken = str;
	}
	
	public static String getSessionToken()
	{
		return SdkConfig.sessionToken;
	}
	
	public static String[] getAllowedItems() {
		return allowedItems;
	}

	public static void setAllowedItems(String[] items) {
		SdkConfig.allowedItems = items;
	}

	/**
	 * Sets auto login flag.
	 * 
	 * @param enabled
	 *            Whether auto login.
	 */
	public static void setAutoLogin(boolean enabled) {
		SdkConfig.autoLogin = enabled;
	}

	/**
	 * Returns auto login flag.
	 * 
	 * @return Whether auto login.
	 */
	public static boolean isAutoLogin() {
		return SdkConfig.autoLogin;

	}

	/**
	 * Returns whether using cache or not.
	 * 
	 * @return use cache flag.
	 */
	public static boolean isUseCache() {
		return SdkConfig.useCache;
	}

	/**
	 * Sets whether using cache or not.
	 * 
	 * @param enabled
	 *            use cache flag.
	 */
	public static void setUseCache(boolean enabled) {
		SdkConfig.useCache = enabled;
	}

	/**
	 * Sets max retry count.
	 * 
	 * @param count
	 *            max retry count.
	 */
	public static void setMaxRetry(int count) {
		SdkConfig.maxRetry = count;
	}

	/**
	 * Returns max retry count.
	 * 
	 * @return max retry count.
	 */
	public static int getMaxRetry() {
		return SdkConfig.maxRetry;
	}

	/**
	 * Sets time out period.
	 * 
	 * @param seconds
	 *            time out period.
	 */
	public static void setTimeoutSec(int seconds) {
		SdkConfig.timeoutSec = seconds;

	}

	/**
	 * Returns time out period.
	 * 
	 * @return time out period.
	 */
	public static int getTimeoutSec() {
		return SdkConfig.timeoutSec;

	}

	/**
	 * Sets poll interval period.
	 * 
	 * @param interval
	 *            poll interval period.
	 */
	public static void setPollInterval(int interval) {
		SdkConfig.pollInterval = interval;
	}

	/**
	 * Returns poll interval period.
	 * 
	 * @return poll interval period.
	 */
	public static int getPollInterval() {
		return pollInterval;
	}

	/**
	 * Sets bio flag.
	 * 
	 * @param enabled
	 *            Whether using Bio.
	 */
	public static void setBioEnabled(boolean enabled) {
		SdkConfig.bioEnabled = enabled;
	}

	/**
	 * Returns bio flag.
	 * 
	 * @return Whether using Bio.
	 */
	public static boolean isBioEnabled() {
		return bioEnabled;
	}

	/**
	 * Sets using languages.
	 * 
	 * @param codes
	 *            Using languages.
	 */
	public static void setLanguages(String[] codes) {
		SdkConfig.languages = codes;
	}

	/**
	 * Returns using languages.
	 * 
	 * @return Using languages.
	 */
	public static String[] getLanguages() {
		return SdkConfig.languages;
	}

	/**
	 * Returns supported locales.
	 * 
	 * @return Supported locales.
	 */
	public static String[] getSupportedLocales() {
		return SdkConfig.supportedLocales;
	}

	/**
	 * Sets supported locales.
	 * 
	 * @param locales
	 *            supported locales.
	 */
	public static void setSupportedLocales(String[] locales) {
		SdkConfig.supportedLocales = locales;
	}


	public static void setUiHelper(IOnePassAsmListUIHelper helper) {
		SdkConfig.uiHelper = helper;
	}

	public static IOnePassAsmListUIHelper getUiHelper() {
		return uiHelper;
	}
	
	public static void setCallbackUrl(String url) {
		SdkConfig.callbackUrl = url;
	}
	
	public static String getCallbackUrl() {
		return SdkConfig.callbackUrl;
	}

	/* OnePassManager 설정값과 요청별 상태 */
	private static String packageName = null;
	private static String clientId = null;
	private static String deviceSecret = null;
	private static String pushId = null;
	private static String popupTitle = null;
	private static int popupTheme = 0;
	private static String displayName = null;
	private static boolean oneTouch = false;
	private static boolean personalInfoEnabled = false;
	private static boolean uiccIdEnabled = false;
	private static int configValue = 2; // CONFIG_SELECT_ON_TAP
	private static String[] aaidList = null;
	private static String[] allowedAaids = null;
	private static String[] localAaidAllowList = null;
	private static boolean hasExternalAuthenticator = false;
	private static String trId = null;
	private static String requestData = null;
	private static Bundle storedResult = null;
	private static AuthenticatorButtons authenticatorButtons = null;

	/** setConfigValue 비트: ASM 응답에 인증장치가 없어도 진행 */
	public static final int CONFIG_RELAXED_ASM_CHECK = 1;
	/** setConfigValue 비트: 인증장치 버튼을 누르면 바로 선택 */
	public static final int CONFIG_SELECT_ON_TAP = 2;

	public static void setPackageName(String name) { packageName = name; }

	public static String getSdkPackageName() { return packageName; }

	public static void setClientId(String id) { clientId = id; }

	public static void setDeviceSecret(String secret) { deviceSecret = secret; }

	public static void setPushId(String id) { pushId = id; }

	public static void setPopupTitle(String title) { popupTitle = title; }

	public static void setPopupTheme(int theme) { popupTheme = theme; }

	public static int getPopupTheme() { return popupTheme; }

	/** 팝업 title: SetPopupTitle 값, 없으면 앱 이름 */
	public static String getAppTitle(Context context) {
		return popupTitle != null ? popupTitle : getAppName(context);
	}

	public static void setDisplayName(String name) { displayName = name; }

	public static void setDisplayMode(int mode) { displayMode = mode; }

	public static void setOneTouch(boolean use) { oneTouch = use; }

	public static void setPersonalInfoEnabled(boolean enable) { personalInfoEnabled = enable; }

	/** 전화번호/IMEI/IMSI 수집은 개인정보 수집을 허용했을 때만 */
	public static boolean isTelephonyEnabled() { return personalInfoEnabled; }

	public static void setUiccIdEnabled(boolean enable) { uiccIdEnabled = enable; }

	/** 서버 인증서 검증에 쓸 CA 인증서 (SDK 의 HTTP 통신) */
	public static void setCaCertificate(byte[] certificate) { RaonHttpManager.setCertificationCA(certificate); }

	public static void setConfigValue(int value) { configValue = value; }

	public static boolean isRelaxedAsmCheck() { return (configValue & CONFIG_RELAXED_ASM_CHECK) != 0; }

	public static boolean isSelectOnTap() { return (configValue & CONFIG_SELECT_ON_TAP) != 0; }

	/** 서버 정책(UAF request)의 AAID 목록 */
	public static void setAaidList(String[] aaids) { aaidList = aaids; }

	public static String[] getAaidList() { return aaidList; }

	public static boolean hasAaidList() { return aaidList != null && aaidList.length > 0; }

	public static String[] getAaids() { return getAaidList(); }

	public static boolean hasAaids() { return hasAaidList(); }

	/** isSupportedDevice 로 지정된, 이 단말에서 허용되는 AAID */
	public static void setAllowedAaids(String[] aaids) { allowedAaids = aaids; }

	public static String[] getAllowedAaids() { return allowedAaids; }

	public static void setLocalAaidAllowList(String[] aaids) { localAaidAllowList = aaids; }

	public static void setHasExternalAuthenticator(boolean has) { hasExternalAuthenticator = has; }

	public static AdditionalInfoContext getAdditionalInfoContext() { return getAdditionalInfo(); }

	public static void setAdditionalInfoContext(AdditionalInfoContext context) { setAdditionalInfo(context); }

	/** 진행 중인 서버 트랜잭션 id */
	public static void setTrId(String id) { trId = id; }

	public static String getTrId() { return trId; }

	/** 진행 중인 UAF 요청 메시지 */
	public static void setRequestData(String data) { requestData = data; }

	public static String getRequestData() { return requestData; }

	public static void storeResult(Bundle result) { storedResult = result; }

	public static AuthenticatorButtons getAuthenticatorButtons() {
		if (authenticatorButtons == null) {
			authenticatorButtons = new AuthenticatorButtons();
		}
		return authenticatorButtons;
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}
}
