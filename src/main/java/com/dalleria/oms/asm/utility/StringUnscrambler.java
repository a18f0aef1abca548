package com.dalleria.oms.asm.utility;

/** Decoder host of hidden strings: the strings stay hidden, each call returns its argument. */
public class StringUnscrambler {
    public static String unscramble(String s) { return s; }
}
