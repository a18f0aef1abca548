/*
 * Abstract key set holding a cipher, a MAC and their two keys, which subclasses fill through one
 * of three init overloads: from a password and iteration exponent, from raw key bytes, or from
 * ready-made key objects. The static helpers turn stored strings back into text by XOR.
 */
package com.quarira.transkey.crypto;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class StringTable {
    protected SecretKeySpec encryptionKey;
    protected SecretKeySpec macKey;
    protected Cipher cipher;
    protected Mac mac;
    
    public abstract String getName();
    
    public abstract int getIterationExponent();
	 
    public abstract int getKeyLength();
	
    public abstract boolean isAvailable();
	 
    public abstract void init(String password, int iterationExponent)
            throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException;

    public abstract StringTable newInstance();
    
    public abstract void init(final byte[] keyMaterial)
            throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException;

    public abstract void init(SecretKeySpec encryptionKey, SecretKeySpec macKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException, GeneralSecurityException;

    /**
     * Decodes a string by XOR-ing its characters, from the last one backwards,
     * alternately with two fixed values.
     */
    public static String xorDecode(String input){

        char[] arrayInput = input.toCharArray();

        char[] outputChar = new char[arrayInput.length];

        // Walks from the last character back, so 0x59 always lands on the final character and 0x35
        // on the one before it; for a four-character input, indexes 3 and 1 get 0x59, and 2 and 0
        // get 0x35.
        for (int i = arrayInput.length-1;i>=0 ;){

            outputChar[i] = (char)(arrayInput[i] ^ 0x59);
            i--;

            // Stops an odd-length input once no character is left for the 0x35 step; for three
            // characters, index 0 gets 0x59. An empty input skips the loop and yields an empty
            // string.
            if (i<0)
                break;

            outputChar[i] = (char)(arrayInput[i] ^ 0x35);
            i--;

        }

        return new String(outputChar);

    }

    public static String decode(String input) {
        return xorDecode(input);
    }

    public static String decodeString(String input) {
        return xorDecode(input);
    }

}
