/*
 * Parses a DER SEQUENCE of two INTEGERs, the modulus and then the exponent, into int word arrays
 * through CmsEncoder.bytesToWordsOffset. The word count of each is stored in length and type
 * respectively. readWords sets wordCount and headerSize as side effects, and parse reads them
 * straight after each call, so the order of calls matters. decodeString and decode undo a
 * per-character XOR.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.db.AuthenticatorInfoColumns;
import com.dalleria.oms.auth.change.DeregisterProcessor;

public class EncryptedKeyParser {
    public static final int MAX_SIZE = 64;

    public int[] modulus;
    public int[] exponent;
    int headerSize;
    public int length;
    int wordCount;
    public int type;

    public EncryptedKeyParser(byte[] encoded) throws ParseException {
        super();
        this.parse(encoded);
    }

    /**
     * Presizes the arrays to 65 and 33 ints; parse replaces both arrays with the ones readWords
     * returns.
     */
    public EncryptedKeyParser() {
        super();
        this.modulus = new int[MAX_SIZE + 1];
        this.exponent = new int[(MAX_SIZE / 2) + 1];
    }

     public int[] readWords(byte[] data, int offset) throws ParseException {
        TlvResult integer = new Asn1Codec().decodeInteger(data, offset);
        int contentStart = integer.consumed + offset;
        int start = 0;
        // skip leading zero bytes
        while(true) {
            if (integer.value[start] != 0) {
                break;
            }

            ++start;
        }

        // Rounds the byte count up to whole 4-byte words; for example, 129 bytes with one leading
        // zero give (129-1+3)/4 = 32 words, and more than 64 words throws.
        this.wordCount = (integer.length - start + 3) / 4;
        if (this.wordCount > 64) {
            throw new CryptoException(AuthenticatorInfoColumns.decodeString("") + this.wordCount);
        }

        // headerSize is the distance decodeInteger reports consuming from offset, and parse starts
        // reading the exponent that far past the modulus.
        this.headerSize = contentStart - offset;
        return CmsEncoder.bytesToWordsOffset(integer.value, start);
    }

     public static String decodeString(String encoded) {
        int length = encoded.length();
        char[] chars = new char[length];
        int i = length - 1;
        // characters alternate between two XOR keys, starting from the end
        while (i >= 0) {
            chars[i] = (char) (encoded.charAt(i) ^ 67);
            int next = i - 1;
            if (next < 0) {
                break;
            }
            i = next - 1;
            chars[next] = (char) (encoded.charAt(next) ^ 22);
        }

       return new String(chars);
    }

    public void parse(byte[] encoded) throws ParseException {
        Asn1Codec codec = new Asn1Codec();
        if (encoded == null) {
            throw new CryptoException(AuthenticatorInfoColumns.decodeString(""));
        }

        TlvResult sequence = codec.decodeSequence(encoded, 0);
        int offset = sequence.consumed + 0;
        // The sequence must span exactly the whole input, so trailing or missing bytes are
        // rejected.
        if (sequence.length + offset != encoded.length) {
            throw new CryptoException(DeregisterProcessor.decodeString(""));
        }

        this.modulus = this.readWords(encoded, offset);
        this.length = this.wordCount;
        this.exponent = this.readWords(encoded, offset + this.headerSize);
        this.type = this.wordCount;
    }

    public static String decode(String s) { return decodeString(s); }
}
