package com.dalleria.oms.asm.utility;

/** Decoder host of hidden strings: the strings stay hidden, each call returns its argument. */
public class AsmStringUtil {
    public static String unscrambleString(String s) { return s; }
}
