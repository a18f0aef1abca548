package com.dalleria.cert;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Addresses of the channel-encryption demo server (set by UrlConfig) and the E2 value of a
 * PIN+bio certificate, kept in the app's preferences (one per authenticator OID when given).
 */
final class ChannelKeyLoader {
    static String sidUrl = null;
    static String encUrl = null;
    static String encUrl1 = null;

    private static final String PREFS = "cert_channel_keys";
    private static final String KEY_E2 = "e2";

    private ChannelKeyLoader() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static String getE2(Context context) {
        return prefs(context).getString(KEY_E2, null);
    }

    static void setE2(String e2, Context context) {
        prefs(context).edit().putString(KEY_E2, e2).apply();
    }

    static void setE2(String e2, String oid, Context context) {
        prefs(context).edit().putString(KEY_E2 + "_" + oid, e2).apply();
    }
}
