package com.dalleria.touchen.onepass.sdk.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.state.SdkConfig;

/**
 * SDK 초기화: 단말 정보(전화번호, 통신사) 수집
 */
public class SdkInitializer {
    private static final String TAG = "SdkInitializer";
    private static Context appContext = null;
    private final Context context;
    private String phoneNumber;
    private String telecomCode;

    public SdkInitializer(Context context) {
        this.context = context;
    }

    public static void prepare(Context context) {
        appContext = context.getApplicationContext();
        SdkConfig.setPackageName(context.getPackageName());
    }

    public static void releaseResources() {
        appContext = null;
    }

    public void run() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = tm.getLine1Number();
            telecomCode = tm.getSimOperatorName();
        } catch (Exception e) {
            OnePassLogger.w(TAG, "run", e.getMessage());
        }
    }

    public void finishInit() {
        OnePassLogger.d(TAG, "finishInit", String.valueOf(appContext != null));
    }

    public String getPhoneNumber() {
        if (phoneNumber == null) {
            run();
        }
        return phoneNumber;
    }

    public String getTelecomCode() {
        if (telecomCode == null) {
            run();
        }
        return telecomCode;
    }
}
