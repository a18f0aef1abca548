package com.dalleria.oms.asm.utility;

/** Decoder host of hidden strings: the strings stay hidden, each call returns its argument. */
public class StringDecoder {
    public static String decode(String s) { return s; }
}
