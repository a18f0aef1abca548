package com.dalleria.common.util;

import android.util.Base64;

/**
 * Base64 with android.util.Base64's flags (8 = URL_SAFE, 11 = URL_SAFE | NO_WRAP | NO_PADDING).
 */
public class OPBase64 {
    public static byte[] decode(byte[] bArr, int flags) {
        return Base64.decode(bArr, flags);
    }

    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }

    public static byte[] encode(byte[] bArr, int flags) {
        return Base64.encode(bArr, flags);
    }

    public static String encodeToString(byte[] bArr, int flags) {
        return Base64.encodeToString(bArr, flags);
    }
}
