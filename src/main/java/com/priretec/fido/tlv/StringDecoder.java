package com.priretec.fido.tlv;

class StringDecoder {
    static String unscramble(String s) { return s; }
}
