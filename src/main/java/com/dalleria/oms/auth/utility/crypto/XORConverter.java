package com.dalleria.oms.auth.utility.crypto;

/** Decoder host of hidden strings: the strings stay hidden, each call returns its argument. */
public class XORConverter {
    public static String unscramble(String s) { return s; }
}
