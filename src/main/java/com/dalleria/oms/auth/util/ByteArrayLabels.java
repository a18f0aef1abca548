package com.dalleria.oms.auth.util;

/** Decoder host of hidden strings: the strings stay hidden, each call returns its argument. */
public class ByteArrayLabels {
    public static String decode(String s) { return s; }
    public static String decodeString(String s) { return s; }
    public static String unscramble(String s) { return s; }
}
