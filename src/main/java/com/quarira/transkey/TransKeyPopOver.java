package com.quarira.transkey;

/** Characters KeypadViewPopover treats as special keys; stripped from this source. */
public class TransKeyPopOver {
    static String specialChars = "";
}
