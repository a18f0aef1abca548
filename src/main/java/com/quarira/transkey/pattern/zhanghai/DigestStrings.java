package com.quarira.transkey.pattern.zhanghai;

/**
 * Hidden-string decoder: hands back its argument.
 */
public class DigestStrings {
    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
