package com.dalleria.oms.auth.db;

/** Decoder host of hidden strings: the strings stay hidden, each call returns its argument. */
public class DbStringDecoder {
    public static String decode(String s) { return s; }
}
