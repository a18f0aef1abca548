package com.dalleria.oms.auth.utility.crypto;

import android.util.Log;

/** Log output of the crypto classes. */
class DebugLog {
    private static final String TAG = "OMSCrypto";

    static void warn(String tag, String message) {
        Log.w(tag.isEmpty() ? TAG : tag, message);
    }

    static void error(String message) {
        Log.e(TAG, message);
    }

    static void dumpBytes(String label, byte[] data) {
        StringBuilder sb = new StringBuilder(label).append(':');
        if (data != null) {
            for (byte b : data) {
                sb.append(String.format(" %02X", b));
            }
        }
        Log.d(TAG, sb.toString());
    }
}
