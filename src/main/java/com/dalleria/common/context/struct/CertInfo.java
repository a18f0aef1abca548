package com.dalleria.common.context.struct;

/**
 * Host of a hidden-string decoder. No decoder is in the tree, so it returns its argument
 * unchanged.
 */
public class CertInfo {
    public static String unscrambleString(String str) {
        return str;
    }
}
