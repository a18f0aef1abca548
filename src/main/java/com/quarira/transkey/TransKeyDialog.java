package com.quarira.transkey;

/** Characters KeypadViewDialog treats as special keys; stripped from this source. */
public class TransKeyDialog {
    static String specialChars = "";
}
