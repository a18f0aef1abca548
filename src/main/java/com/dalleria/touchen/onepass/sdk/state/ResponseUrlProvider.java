/*
 * Keeps process-wide static server addresses and connection flags. Each URL getter joins baseUrl
 * with one path at call time, so a later setBaseUrl or path setter changes every URL built
 * afterwards. The remaining fields are plain switches and values (cache, test mode, logging,
 * forced HTTP, override URL, certificate check, custom parameter, popup and back-key behaviour)
 * kept behind getters or setters. None of the URL getters read them. The class has no instance
 * state and no synchronization.
 */
package com.dalleria.touchen.onepass.sdk.state;

import com.priretec.fido.uaf.processor.AuthPubKey;
import com.priretec.fido.uaf.processor.RegReq;
import com.dalleria.common.logger.OnePassLogger;

/*
 * ResponseUrlProvider는 서버 URL을 제공한다.
 * 초기값은 default url이다.
 * */
public class ResponseUrlProvider {
    /**
     * Paths are appended with no separator, so the base must not end in a slash and each path must
     * begin with one. For example, this base plus tokenPath gives the host and port followed
     * directly by /interfToken/processRequest.do.
     */
    private static String baseUrl = "https://demo.example:8445"; // 초기값 default.
    private static String uafRequestPath = "/fido/deviceUaf/processUafRequest.do";
    private static String uafResponsePath = "/fido/deviceUaf/processUafResponse.do";
    private static String deviceBizPath = "/interfDeviceBiz/processRequest.do";
    private static String bizPath = "/interfBiz/processRequest.do";
    private static String tokenPath = "/interfToken/processRequest.do";
    private static boolean testMode = false;
    private static boolean enableCache = true;
    private static boolean logEnabled = true;
    /**
     * Public and non-final, so any code can change it directly; nothing in this class reads it.
     */
    public static int serverMode = 0;
    private static boolean forceHttp = false;
	/**
	 * null means no override is set; getOverrideUrl returns the value as stored, and the URL
	 * getters never consult it.
	 */
	private static String overrideUrl = null;
    private static boolean checkCert = true;
    private static String customParam = "";

    public static String getTokenUrl() {
        return baseUrl + tokenPath;
    }
    /**
     * Returns only the relative path, unlike getDeviceBizUrl, which prefixes it with baseUrl.
     */
    public static String getDeviceBizPath() {
    	return deviceBizPath;
    }

    public static String getUafRequestUrl() {
        return baseUrl + uafRequestPath;
    }

    public static String getUafResponseUrl() {
        return baseUrl + uafResponsePath;
    }

    public static String getDeviceBizUrl() {
        return baseUrl + deviceBizPath;
    }

    public static String getBizUrl() {
        return baseUrl + bizPath;
    }

    /**
     * Logs the incoming value before replacing the base. URLs returned earlier keep the old base,
     * because each getter builds a new string per call.
     */
    public static void setBaseUrl(String baseUrl) {
        OnePassLogger.i(RegReq.unscramble(""),
                AuthPubKey
                        .unscramble(""),
                RegReq.unscramble("")
                        + baseUrl);
        ResponseUrlProvider.baseUrl = baseUrl;

    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setUafRequestPath(String uafRequestPath) {
        ResponseUrlProvider.uafRequestPath = uafRequestPath;
    }
    public static void setUafResponsePath(String uafResponsePath) {
        ResponseUrlProvider.uafResponsePath = uafResponsePath;
    }
    
    /**
     * Although the parameter is named bizPath, this sets deviceBizPath; setBizPath is the method
     * that changes bizPath.
     */
    public static void setDeviceBizPath(String bizPath) {
        ResponseUrlProvider.deviceBizPath = bizPath;
    }
    
    public static void setBizPath(String bizPath) {
        ResponseUrlProvider.bizPath = bizPath;
    }
    
    public static void setTokenPath(String tp)
    {
    	ResponseUrlProvider.tokenPath = tp;
    }
    
    public static void setEnableCache(boolean enable) {
        ResponseUrlProvider.enableCache = enable;
    }
    
    public static boolean isEnableCache() {
    	return ResponseUrlProvider.enableCache;
    }
    
    public static void setTestMode(boolean enable) {
    	ResponseUrlProvider.testMode = enable;
    }
    
    public static boolean isTestMode() {
    	return ResponseUrlProvider.testMode;
    }
    
    public static void setLogEnabled(boolean enable) {
    	ResponseUrlProvider.logEnabled = enable;
    }
    
    public static boolean isLogEnabled() {
    	return ResponseUrlProvider.logEnabled;
    }
    
    public static void setForceHttp(boolean forceHttp) {
    	ResponseUrlProvider.forceHttp = forceHttp;
    }
    
    public static boolean isForceHttp() {
    	return ResponseUrlProvider.forceHttp;
    }
    
    public static void setOverrideUrl(String url) {
    	ResponseUrlProvider.overrideUrl = url;
    }
    
    public static String getOverrideUrl() {
    	return ResponseUrlProvider.overrideUrl;
    }
    
    public static void setCheckCert(boolean enable) {
    	ResponseUrlProvider.checkCert = enable;
    }
    
    public static boolean isCheckCert() {
    	return ResponseUrlProvider.checkCert;
    }
    
    public static String getCustomParam() {
    	return ResponseUrlProvider.customParam;
    }
    
    public static void setCustomParam(String customParam) {
    	ResponseUrlProvider.customParam = customParam;
    }
    
    /**
     * Read through isCancelConfirmRequired rather than a getter with a matching name.
     */
    private static boolean cancelPopupEnabled = false;
    private static boolean backKeyEnabled = true;
    private static boolean selfPermissionCheck = true;
    private static String logPath = null;
    private static String verifyHostName = null;

    /** 취소 시 확인 팝업을 띄울지 (EnableCancelPopup) */
    public static void setCancelPopupEnabled(boolean enable) {
        cancelPopupEnabled = enable;
    }

    public static boolean isCancelConfirmRequired() {
        return cancelPopupEnabled;
    }

    public static void setBackKeyEnabled(boolean enable) {
        backKeyEnabled = enable;
    }

    public static boolean isBackKeyEnabled() {
        return backKeyEnabled;
    }

    public static void setSelfPermissionCheck(boolean enable) {
        selfPermissionCheck = enable;
    }

    public static void setLogPath(String path) {
        logPath = path;
    }

    public static void setVerifyHostName(String hostName) {
        verifyHostName = hostName;
    }
}
