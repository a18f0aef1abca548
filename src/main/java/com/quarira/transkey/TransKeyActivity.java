package com.quarira.transkey;

/**
 * Key tables of the keypads, as scrambled words (TransKeyCipher.DEC_WORD gives the character).
 * Their values are stripped from this source, like KeypadViewDialog's MODE*_CHARS, so the tables are empty.
 */
public class TransKeyActivity {
    // by keypad type 4..10, for TransKeyCipher
    static int[] encodedKeys4 = {};
    static int[] encodedKeys5 = {};
    static int[] encodedKeys6 = {};
    static int[] encodedKeys7 = {};
    static int[] encodedKeys8 = {};
    static int[] encodedKeys9 = {};
    static int[] encodedKeys10 = {};
    // by keypad kind, for ITranskeyCommon.describeKey
    static int[] encodedLowerKeys = {};
    static int[] encodedUpperKeys = {};
    static int[] encodedSymbolKeys = {};
    static int[] encodedSpecialKeys = {};
    static int[] encodedNumberKeys = {};
    static int[] encodedTweetKeys = {};
    // by keypad type 4..9, for TransKeyCtrl, TransKeyView and the keypad views
    static int[] numberKeys = {};
    static int[] lowerKeys = {};
    static int[] upperKeys = {};
    static int[] altLowerKeys = {};
    static int[] altUpperKeys = {};
    static int[] specialKeys = {};
    static int[] symbolKeys = {};
}
