package com.dalleria.touchen.onepass.sdk.structs;

/**
 * Host of hidden-string decoder calls; no decoder is written, it returns its argument unchanged.
 */
public class StringDecoder {
    public static String unscramble(String s) {
        return s;
    }
}
