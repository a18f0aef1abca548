/*
 * Wraps OPBase64 with android.util.Base64 flags. Decoding passes only URL_SAFE, while encoding
 * also sets NO_WRAP and NO_PADDING, so encoded output is one line with no trailing '=' characters.
 */
package com.dalleria.common.util;

import android.util.Base64;

public class OPBase64URLHelper {
    public static byte[] decode(byte[] bArr) {
        return OPBase64.decode(bArr, Base64.URL_SAFE);
    }

    public static byte[] decode(String str) {
        return OPBase64.decode(str, Base64.URL_SAFE);
    }

    public static byte[] encode(byte[] bArr) {
        return OPBase64.encode(bArr, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static String encodeToString(byte[] bArr) {
        return OPBase64.encodeToString(bArr, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
