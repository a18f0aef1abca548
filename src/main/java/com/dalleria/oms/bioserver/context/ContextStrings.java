package com.dalleria.oms.bioserver.context;

/** Decoder host of hidden strings: the strings stay hidden, each call returns its argument. */
public class ContextStrings {
    public static String decode(String s) { return s; }
}
