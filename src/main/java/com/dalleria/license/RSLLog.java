package com.dalleria.license;

import android.util.Log;

public class RSLLog {
    private static final String TAG = "RSLicense";

    public static void printStackTrace(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }
}
