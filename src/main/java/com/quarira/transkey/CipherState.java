package com.quarira.transkey;

import java.io.Serializable;

/**
 * Key state of a TransKeyCipher; its decoders hand back their argument (the hidden strings stay hidden).
 */
public class CipherState implements Serializable {
    public String keyText;
    public byte[] secureKey;

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
