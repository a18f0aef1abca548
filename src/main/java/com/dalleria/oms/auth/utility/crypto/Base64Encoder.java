package com.dalleria.oms.auth.utility.crypto;

import android.util.Base64;

/** Standard Base64 (no line breaks). */
public class Base64Encoder {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    public static byte[] decodeBytes(byte[] data) {
        return decode(data);
    }

    public static byte[] decodeString(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
