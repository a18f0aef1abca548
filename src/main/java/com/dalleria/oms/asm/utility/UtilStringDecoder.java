package com.dalleria.oms.asm.utility;

/** Decoder host of hidden strings: the strings stay hidden, each call returns its argument. */
public class UtilStringDecoder {
    public static String decodeString(String s) { return s; }
}
