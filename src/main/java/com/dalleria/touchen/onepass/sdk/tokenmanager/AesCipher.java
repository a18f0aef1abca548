package com.dalleria.touchen.onepass.sdk.tokenmanager;

/**
 * Host of hidden-string decoder calls; no decoder is written, each returns its argument unchanged.
 */
public class AesCipher {
    public static String decrypt(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String unscramble(String s) {
        return s;
    }
}
