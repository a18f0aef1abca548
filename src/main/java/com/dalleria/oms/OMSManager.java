package com.dalleria.oms;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.auth.db.AuthDataStore;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * Process-wide settings held in static fields with no synchronization. Values persist for the
 * process unless changed, and only the resource map is cleared by Release.
 */
public class OMSManager {
    public final static String AUTHTYPE_PASSCODE = "passcode";
    public final static String AUTHTYPE_PATTERN = "pattern";
    public final static String AUTHTYPE_FINGER = "finger";
    public final static String AUTHTYPE_EYE = "eye";
    public final static String AUTHTYPE_FACE = "face";
    public final static String AUTHTYPE_VOICE = "voice";
    public final static String AUTHTYPE_HAND = "hand";
    public final static String AUTHTYPE_LOCATION = "location";

    /**
     * Defaults are: server verify count off, logging off, environment check on.
     */
    private static boolean mIsUseVerifyCountFromServer = false;
    private static boolean mIsLog = false;
    private static boolean mIsSupportedEnv = true;
    /**
     * Created lazily by the first SetViewCertficateInfoViewResID call and dropped again by
     * Release.
     */
    private static Map<String, Object> mMapViewCertficateInfoViewResID = null;
    private static SSLSocketFactory mSSLSocketFactory = null;
    private static int mStatusBarColor = 0;
    private static int mNavigationBarColor = 0;
    private static boolean mIsLightNavigationBar = false;
    private static int mDeviceidOption = 0;

    private static boolean mIsLightSatusBar = false;

    /**
     * Set true if use the same in union pin
     *
     * @deprecated You should use {@link OMSPinDesign#setUseSamePin} method to set this option.
     */
    @Deprecated public static void setUseSamePin(boolean true_딱히용도없음) {
        OMSPinDesign.getInstance().setUseSamePin(!true_딱히용도없음);
    }

    /**
     * Set true if use the consecutive numbers in union pin
     *
     * @deprecated You should use {@link OMSPinDesign#setUseConsecutivePin} method to set this option.
     */
    @Deprecated public static void setUseConsecutivePin(boolean true_딱히용도없음) {
        OMSPinDesign.getInstance().setUseConsecutivePin(!true_딱히용도없음);
    }

    /**
     * Set view resource id for CetifiateInfoView
     */
    public static void SetViewCertficateInfoViewResID(String Name, int ResourceID) {
        if(mMapViewCertficateInfoViewResID == null)
            mMapViewCertficateInfoViewResID = new HashMap<String, Object>();

        // A later call with the same name replaces the earlier id.
        mMapViewCertficateInfoViewResID.put(Name, ResourceID);
    }

    /**
     * Get view resource id for CertficateInfoView
     *
     * @return ResourceID, or -1 if none is set
     */
    public static int GetViewCertficateInfoViewResID(String Name) {
        // A missing map, an empty map and an unknown name all give -1. A stored value is unboxed
        // as an int.
        if(null != mMapViewCertficateInfoViewResID && mMapViewCertficateInfoViewResID.size() > 0) {
            Object objValue = mMapViewCertficateInfoViewResID.get(Name);
            if(null == objValue) return -1;
            return (int)objValue;
        } else {
            return -1;
        }
    }

    /**
     * -1 in both fields means no version has been set.
     */
    private static int mSPassMajorVer = -1;
    private static int mSPassMinorVer = -1;
    /**
     * 현재 사용중인 삼성패스 버전을 설정한다
     */
    public static void setSamsungPassVersion(int majorVer, int minorVer) {
        mSPassMajorVer = majorVer;
        mSPassMinorVer = minorVer;
    }

    public static int getSamsungPassMajorVer() {
        return mSPassMajorVer;
    }

    public static int getSamsungPassMinorVer() {
        return mSPassMinorVer;
    }

    /**
     * OMS 작업이 종료될 때 사용하지 않는 리소스들을 해제하도록 호출해 주세요.
     */
    public static void Release() {
        // Clears the resource map and releases the two stores set up by PrepareInit. All other
        // static settings keep their values.
        mMapViewCertficateInfoViewResID = null;
        AuthDataStore.release();
        AsmDbHelper.release();
    }

    /**
     * Light StatusBar 설정 값을 지정합니다.
     */
    public static void SetLightStatusBar(boolean light) {
        mIsLightSatusBar = light;
    }

    /**
     * Light StatusBar 설정 값을 반환합니다.
     *
     * @return boolean
     */
    public static boolean GetLightStatusBar() {
        return mIsLightSatusBar;
    }

    /**
     * Raon Log 출력 여부를 설정한다.
     */
    public static void SetRaonLog(boolean isLog) {
        mIsLog = isLog;
    }

    /**
     * Raon Log 출력 여부를 반환한다.
     *
     */
    public static boolean GetRaonLog() {
        return mIsLog;
    }

    /**
     * 라이브러리 사용을 위한 준비 작업을 진행하기 위해 호출한다.
     */
    public static void PrepareInit(Context context) {
        // Sets up the two stores with the given context; Release undoes this.
        AsmDbHelper.init(context);
        AuthDataStore.init(context);
    }

    /**
     * UseVerifyCount 기능 - 서버에서 응답된 횟수 정보를 사용할 것인지 설정한다.
     */
    public static void SetUseVerifyCountFromServer(boolean isUse) {
        mIsUseVerifyCountFromServer = isUse;
    }

    /**
     * Use UseVerifyCount 기능 사용 여부
     */
    public static boolean IsUseVerifyCountFromServer() {
        return mIsUseVerifyCountFromServer;
    }

    /**
     * 단말 보안상태를 검사하는 기능의 사용 여부를 설정한다.
     */
    public static void SetCheckSupportedEnv(boolean isSupported) {
        mIsSupportedEnv = isSupported;
    }

    /**
     * Get boolean value for using environment check setting.
     */
    public static boolean IsCheckSupportedEnv() {
        return mIsSupportedEnv;
    }

    /**
     * DeviceID 값 산정 방식 옵션을 설정한다.
     */
    public static void SetDeviceIDOption(int option) {
        mDeviceidOption = option;
    }

    /**
     * DeviceID 값 산정 방식 옵션을 반환한다.
     */
    public static int GetDeviceIDOption() {
        return mDeviceidOption;
    }

    /**
     * Set SSLSocketFactory for HTTP/HTTPS(SSL) protocol.
     */
    public static void SetSSLSocketFactory(final SSLSocketFactory sslSocketFactory) {
        // Null is accepted, and GetSSLSocketFactory returns null until a factory is set.
        mSSLSocketFactory = sslSocketFactory;
    }

    /**
     * Get SSLSocketFactory for HTTP/HTTPS(SSL) protocol.
     */
    public static SSLSocketFactory GetSSLSocketFactory() {
        return mSSLSocketFactory;
    }

    /**
     * [안드로이드 L 이상 버전에서 동작] StatusBar 색을 설정한다.
     *
     * @param resourceID : 색 설정 ID ( R.color.??? )
     */
    public static void SetStatusBarColor(int resourceID) {
        // Stores a color resource id, not a color value. It is resolved only in
        // ChangeStatusBarColor.
        mStatusBarColor = resourceID;
    }

    /**
     * [안드로이드 L 이상 버전에서 동작] StatusBar 색을 설정한다.<br>
     * 메소드 설명 : 입력된 activity 에 SetStatusBarColor(int) 메소드로 설정한 색을 적용한다.
     */
    public static void ChangeStatusBarColor(Activity activity){
        // Applied only on API 21 or higher and only when an id greater than 0 was set. The default
        // 0 means unset, so the window keeps its color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && mStatusBarColor > 0) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(mStatusBarColor));
        }
    }

    /**
     * NavigationBar 색을 설정한다.
     *
     * @param resourceID : 색 설정 ID ( R.color.??? )
     * @param light : 밝은 구간 여부 ( true : 밝은 구간 / false : 어두운 구간 )
     */
    public static void SetNavigationBarColor(int resourceID, boolean light) {
        // Only stores both values; nothing is applied to a window here.
        mNavigationBarColor = resourceID;
        mIsLightNavigationBar = light;
    }


    /**
     * Get NavigationBar resourceID from setted color.
     * @return : color resourceID
     */
    public static int GetNavigationBarColor() {
        return mNavigationBarColor;
    }


    /**
     * NavigationBar 설정 값이 밝은 구간인지 반환한다.
     */
    public static Boolean IsLightNavigationBar() {
        // The primitive field is boxed, so this never returns null.
        return mIsLightNavigationBar;
    }
}
