package com.dalleria.touchen.onepass.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.TextView;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.util.OPByteUtils;
import com.dalleria.touchen.onepass.sdk.state.SdkConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * SDK 공용 유틸리티
 */
public class RaonUtil {
    private static final String TAG = "RaonUtil";
    private static final String PREFS = "onepass_sdk";
    private static final String PREF_DEVICE_ID = "deviceId";
    /** 앱 내장 인증장치의 vendor id (AAID 앞부분) */
    private static final String RAON_VENDOR = "0012#";

    private static final Map<String, Long> timers = new HashMap<>();
    private static String deviceId = null;

    public static byte[] SHA256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** 앱이 보관하는 device id (없으면 만들어 저장한다) */
    public static String getDeviceID(Context context) {
        if (deviceId != null) {
            return deviceId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        deviceId = prefs.getString(PREF_DEVICE_ID, null);
        if (deviceId == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceId = androidId != null ? androidId : UUID.randomUUID().toString();
            prefs.edit().putString(PREF_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    public static void SetDeviceID(String id, Context context) {
        deviceId = id;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PREF_DEVICE_ID, id).apply();
    }

    public static String getDeviceIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getImei();
        } catch (Exception e) {
            OnePassLogger.w(TAG, "getDeviceIMEI", e.getMessage());
            return null;
        }
    }

    public static String getDeviceIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (Exception e) {
            OnePassLogger.w(TAG, "getDeviceIMSI", e.getMessage());
            return null;
        }
    }

    /** key 값(숫자) 의 오름차순으로 정렬한 배열 */
    public static JSONArray sortJsonArray(JSONArray array, final String key) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        Collections.sort(list, (a, b) -> Long.compare(a.optLong(key), b.optLong(key)));
        return new JSONArray(list);
    }

    public static String encodeToPEM(byte[] der) {
        if (der == null) {
            return null;
        }
        return "-----BEGIN CERTIFICATE-----\n" + Base64.encodeToString(der, Base64.DEFAULT)
                + "-----END CERTIFICATE-----\n";
    }

    public static void initByteArray(byte[] b) {
        OPByteUtils.initByteArray(b);
    }

    public static boolean IsRaonAuthenticator(String aaid) {
        return aaid != null && aaid.startsWith(RAON_VENDOR);
    }

    /** 다른 프로세스로 보낼 수 있는 (plain) ResultReceiver 로 바꾼다 */
    public static ResultReceiver GetReceiverForSending(ResultReceiver receiver) {
        Parcel parcel = Parcel.obtain();
        receiver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ResultReceiver plain = ResultReceiver.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return plain;
    }

    public static void checkTimeStart(String label) {
        timers.put(label, SystemClock.elapsedRealtime());
    }

    public static void checkTimeEnd(String label) {
        Long start = timers.remove(label);
        if (start != null) {
            OnePassLogger.i(TAG, label, (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }

    public static void Release() {
        timers.clear();
    }

    public static int getResourceID(String type, String name, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** SetFont 로 지정된 글꼴을 적용한다 */
    public static void setGlobalFont(Context context, TextView view, boolean primary) {
        Typeface typeface = primary ? SdkConfig.getPrimaryTypeface() : SdkConfig.getSecondaryTypeface();
        if (view != null && typeface != null) {
            view.setTypeface(typeface);
        }
    }
}
