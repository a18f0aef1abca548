package com.dalleria.touchen.onepass.sdk.tokenmanager;

/**
 * Host of hidden-string decoder calls; no decoder is written, each returns its argument unchanged.
 */
public class TokenManagerText {
    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String decodeText(String s) {
        return s;
    }

    public static String unscramble(String s) {
        return s;
    }
}
