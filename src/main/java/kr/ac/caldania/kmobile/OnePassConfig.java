/*
 * Holds the OnePass SDK settings as process-wide statics: fixed request codes and request-type
 * numbers, plus service settings read and written through static getters and setters. The base
 * service URL can come from the "onepass.server.url" system property, and setSvcUrl keeps the
 * confirm URL in step with it. getUserInfo rebuilds the shared owner-info object on every call
 * from the current user ID and fixed fields.
 */
package kr.ac.caldania.kmobile;

import android.content.Context;

import com.dalleria.touchen.onepass.sdk.context.OwnerInfoContext;

import java.util.ArrayList;

public final class OnePassConfig {

    // OMS 버전 정보
    public static final String OMS_VERSION_NAME = "2.0.20";
    public static final String SAMPLE_VERSION_NAME = "1.0.0";

    // RequestCode
    public static final int REQCODE_QR = 4100;
    /**
     * Request code that MyWebViewActivity.checkPermission passes when it asks for denied
     * permissions.
     */
    public static final int REQCODE_PERMISSION = 10001;
    public static final int NOTIFICATION_ID = 3638;

    // One-Sign Request Type
    public static final int TYPE_REG = 1;
    public static final int TYPE_DREG = 2;
    public static final int TYPE_AUTH = 3;
    public static final int TYPE_REG_INITDEVICE = 4;
    public static final int TYPE_REG_INITAUTHNR = 5;
    public static final int TYPE_QR = 31;
    public static final int TYPE_ISSUE = 11;
    public static final int TYPE_REVOKE = 12;
    public static final int TYPE_SIGN = 13;
    public static final int TYPE_INITISSUE = 15;
    public static final int TYPE_MULTISIGN = 16;
    public static final int TYPE_UPDATE = 14;
    public static final int TYPE_SAVETOKEN = 21;
    public static final int TYPE_GETTOKEN = 22;
    public static final int TYPE_DELETETOKEN = 23;
    public static final int TYPE_CHECK_DEVICE = 41;

    // 인증서 발급 방식 구분 (text, biometry)
    public static final String ISSUE_TYPE_SPASS = "01";
    public static final String ISSUE_TYPE_BIO = "03";

    /**
     * Read once at class load, with the loopback address as fallback when the property is unset.
     */
    private static String SERVICE_URL = System.getProperty("onepass.server.url", "http://127.0.0.1:18082");
    private static String PINBIO_SERVICE_URL = "";
    private static String SITE_ID = "YOUR_SITE_ID";
    private static String SERVICE_ID = "YOUR_SERVICE_ID";
    /**
     * Computed from SERVICE_URL at class load, so changing the base URL only updates it through
     * setSvcUrl.
     */
    private static String CONFIRM_URL = SERVICE_URL + "/interfBiz/processRequest.do";
    private static String REF_NUM = "YOUR_REF_NUM";
    private static String AUTH_CODE = "YOUR_AUTH_CODE";
    private static String USER_ID = "01000001111";

    // Service ID for Reg/Auth/Sign
    public static String getSvcUrl() {
        return SERVICE_URL;
    }
    public static String getSvcId() {
        return SERVICE_ID;
    }
    public static String getPinbioServiceUrl() {
        return PINBIO_SERVICE_URL;
    }
    public static String getConfirmUrl() {
        return CONFIRM_URL;
    }
    public static String getSiteId() {
        return SITE_ID;
    }

    public static void setSvcUrl(String svcUrl) {
        SERVICE_URL = svcUrl;
        CONFIRM_URL = svcUrl + "/interfBiz/processRequest.do";
    }
    public static void setPinbioServiceUrl(String svcUrl) {
        PINBIO_SERVICE_URL = svcUrl;
    }
    public static void setSiteId(String siteId) {
        SITE_ID = siteId;
    }
    public static void setSvcId(String svcId) {
        SERVICE_ID = svcId;
    }
    public static String getRefNum() {
        return REF_NUM;
    }
    public static String getAuthCode() {
        return AUTH_CODE;
    }

    public static void setRefNum(String refNum) {
        REF_NUM = refNum;
    }
    public static void setAuthCode(String authCode) {
        AUTH_CODE = authCode;
    }

    /**
     * The new ID is used as the phone number the next time getUserInfo rebuilds the owner info.
     */
    public static void setUserId(String userId) { USER_ID = userId; }

    public static String getUserId() {
        return USER_ID;
    }

    // User Info
    public static String PLAIN_DATA = "THIS IS PLAINDATA :)"; // Origin Plain Data
    /**
     * Public mutable list shared by all callers; nothing in this class fills it.
     */
    public static ArrayList<String> PLAIN_DATA_LIST = new ArrayList<String>(); // Multi-sign Plain Data List
    private static OwnerInfoContext userInfo;
    private static final String USER_NAME = "홍길동";
    private static final String USER_BIRTH = "19900101";
    private static final String USER_SEX = "1";
    private static final String USER_TELETYPE = "1";
    private static final String USER_FOREIGNER = "0";

    private static void setUserInfo() {
        userInfo = new OwnerInfoContext();
        userInfo.setHpNum(getUserId());
        userInfo.setuName(USER_NAME);
        userInfo.setuBirth(USER_BIRTH);
        userInfo.setuSex(USER_SEX);
        userInfo.setTeleType(USER_TELETYPE);
        userInfo.setForeigner(USER_FOREIGNER);
    }

    /**
     * Each call replaces the shared userInfo with a fresh object, so a setUserId made earlier
     * shows up in the result.
     */
    public static OwnerInfoContext getUserInfo(Context context) {
        setUserInfo();
        return userInfo;
    }

    // Token Key
    private static final String TOKEN_KEY = "tokenkey1";

    public static String getTokenKey() {
        return TOKEN_KEY;
    }

    /**
     * False by default and changed only through setSessionKey.
     */
    private static boolean sessionKey = false;

    public static boolean isSessionKey() {
        return sessionKey;
    }

    public static void setSessionKey(boolean sessionKey) {
        OnePassConfig.sessionKey = sessionKey;
    }


}
