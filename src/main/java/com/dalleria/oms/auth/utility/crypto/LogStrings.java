package com.dalleria.oms.auth.utility.crypto;

/** Decoder host of hidden strings: the strings stay hidden, each call returns its argument. */
public class LogStrings {
    public static String decode(String s) { return s; }
}
