package com.dalleria.oms.asm.codec;

/** Decoder host of hidden strings: the strings stay hidden, each call returns its argument. */
public class TextDecoder {
    public static String decode(String s) { return s; }
}
