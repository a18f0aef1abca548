/*
 * Picks between the in-package SHA-1 HMAC and the platform SHA-256 HMAC from
 * Global.HMAC_ALGORITHM: 0 selects SHA-1 and any other value selects SHA-256. The algorithm name,
 * the hex length and the MAC itself all follow that one switch.
 */
package com.quarira.transkey.crypto2;

import com.quarira.transkey.Global;

public class HmacDispatcher {

    private static final String algorithmPrefix  = "SSCrypto_HMACSHA";
    private static final String sha1Algorithm    = "HmacSHA1";
    /**
     * A 160-bit MAC at four bits per hex character gives 40 characters.
     */
    private static final int    sha1MacHexLength = 160/4;

    private static final String sha256Algorithm  = "HmacSHA256";
    private static final int    sha256MacHexLength = 64;

    public static String getAlgorithm() {
        if(Global.HMAC_ALGORITHM == 0)
            return sha1Algorithm;
        return sha256Algorithm;
    }

    public static int getMacHexLength() {
        if(Global.HMAC_ALGORITHM == 0)
            return sha1MacHexLength;
        return sha256MacHexLength;
    }

    /**
     * keyLength reaches only the SHA-1 path; the SHA-256 path uses the whole key array.
     */
    public static byte[] hmac(String message, byte[] key, int keyLength) {
        if(Global.HMAC_ALGORITHM == 0)
           return HmacSha1.hmac(message, key, keyLength);
        else
           return HmacSha256.hmac(message, key);
    }
}
