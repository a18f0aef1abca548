package com.dalleria.common.constant;

/**
 * Host of hidden-string decoders. No decoder is in the tree, so each returns its argument
 * unchanged.
 */
public class OPAuthnrResultCode {
    public static String decode(String str) {
        return str;
    }

    public static String decodeString(String str) {
        return str;
    }

    public static String unscrambleString(String str) {
        return str;
    }
}
