package com.dalleria.oms.auth.utility.crypto;

import android.util.Base64;

/** Standard Base64 (no line breaks) as bytes. */
public class Base64Decoder {
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
