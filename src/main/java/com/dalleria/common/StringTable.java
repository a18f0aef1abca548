package com.dalleria.common;

/**
 * Host of the hidden-string decoders that common's classes call. No decoder is in the tree,
 * so each returns its argument unchanged.
 */
public class StringTable {
    public static String decode(String str) {
        return str;
    }

    public static String unscrambleString(String str) {
        return str;
    }
}
