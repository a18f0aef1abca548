/*
 * Computes an HMAC-SHA256 through the platform Mac service. Any failure, such as an unavailable
 * algorithm or an unusable key, is logged under logTag and returns null, so callers must check for
 * null.
 */
package com.quarira.transkey.crypto2;

import com.quarira.transkey.util.Logger2;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha256 {
    private static final String logTag = "SSCrypto_HMACSHA256";

    public static byte[] hmac(String message, final byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(message.getBytes());
        } catch (Exception e) {
            Logger2.log(logTag, e.getMessage());
        }
        return null;
    }

}
