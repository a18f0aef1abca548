package com.priretec.lockmodule.core;

class CoreStrings {
    static String decode(String s) { return s; }
}
