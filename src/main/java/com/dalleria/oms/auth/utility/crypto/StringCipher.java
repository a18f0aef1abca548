package com.dalleria.oms.auth.utility.crypto;

/** Decoder host of hidden strings: the strings stay hidden, each call returns its argument. */
public class StringCipher {
    public static String decrypt(String s) { return s; }
}
