package com.priretec.lockmodule.api;

public class PatternManager {
    public static String decode(String s) { return s; }
    public static String getText(String s) { return s; }
}
