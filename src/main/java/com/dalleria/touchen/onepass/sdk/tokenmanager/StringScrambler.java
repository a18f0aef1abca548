package com.dalleria.touchen.onepass.sdk.tokenmanager;

/**
 * Host of hidden-string decoder calls; no decoder is written, it returns its argument unchanged.
 */
public class StringScrambler {
    public static String unscramble(String s) {
        return s;
    }
}
