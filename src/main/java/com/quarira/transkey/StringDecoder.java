package com.quarira.transkey;

/**
 * Hidden-string decoder: hands back its argument.
 */
public class StringDecoder {
    public static String decode(String s) {
        return s;
    }
}
