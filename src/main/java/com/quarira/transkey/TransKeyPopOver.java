package com.quarira.transkey;

/** Characters KeypadViewPopover accepts; stripped from this source. */
public class TransKeyPopOver {
    static String allowedChars = "";
}
