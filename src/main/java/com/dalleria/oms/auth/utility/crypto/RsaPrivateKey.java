/*
 * Parses a DER RSA private key into int word arrays, reading its fields in the PKCS#1 order:
 * version, modulus, public and private exponent, two primes, two CRT exponents and coefficient.
 * parseDer walks the outer SEQUENCE and calls parseIntArray for each INTEGER. parseIntArray
 * reports back through the wordCount and encodedLength fields, so parseDer must copy wordCount and
 * advance by encodedLength right after each call, before the next call overwrites them.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.auth.command.SignCmdResponse;

public class RsaPrivateKey {

    /**
     * The largest integer accepted, in 32-bit words; 64 words hold 256 bytes, which is a 2048-bit
     * modulus.
     */
    public static final int MAX_WORDS = 64;

    public int publicExponentLength;

    public int[] coefficient;

    public int exponent2Length;

    public int coefficientLength;

    public int privateExponentLength;

    /**
     * The bytes taken by the last INTEGER parsed, counting tag, length and content, which parseDer
     * adds to its offset.
     */
    int encodedLength;

    public int prime1Length;

    public int exponent1Length;

    /**
     * The number of significant 32-bit words in the last INTEGER parsed, which is copied into the
     * matching length field.
     */
    int wordCount;

    public int prime2Length;

    public int modulusLength;

    public int[] prime2;

    public int[] prime1;

    public int[] modulus;

    public int[] publicExponent;

    public int[] privateExponent;

    public int[] exponent1;

    public int[] exponent2;

    public RsaPrivateKey() {
        // Preallocated arrays; parseDer replaces each one with the array that parseIntArray
        // returns.
        this.modulus = new int[65];
        this.publicExponent = new int[33];
        this.privateExponent = new int[65];
        this.prime1 = new int[33];
        this.prime2 = new int[33];
        this.exponent1 = new int[33];
        this.exponent2 = new int[33];
        this.coefficient = new int[33];
    }

    public RsaPrivateKey(byte[] der) throws ParseException {
        parseDer(der);
    }

    public void parseDer(byte[] der) throws ParseException {
        Asn1Codec asn1 = new Asn1Codec();
        TlvResult tlv;
        int offset = 0;

        if (der == null) {
            throw new ParseException(TlvParser.unscramble(""));
        }

        tlv = asn1.decodeSequence(der, offset);
        offset += tlv.consumed;

        // The outer SEQUENCE must end exactly at the end of der, so trailing or missing bytes are
        // rejected before any field is read.
        if (tlv.length + offset != der.length) {
            throw new ParseException(SignCmdResponse.decodeString(""));
        }

        // Version field
        tlv = asn1.decodeInteger(der, offset);
        // The version's value is not checked; only its size moves the offset.
        offset += tlv.consumed;

        this.modulus = parseIntArray(der, offset);
        this.modulusLength = this.wordCount;
        offset += this.encodedLength;

        this.publicExponent = parseIntArray(der, offset);
        this.publicExponentLength = this.wordCount;
        offset += this.encodedLength;

        this.privateExponent = parseIntArray(der, offset);
        this.privateExponentLength = this.wordCount;
        offset += this.encodedLength;

        this.prime1 = parseIntArray(der, offset);
        this.prime1Length = this.wordCount;
        offset += this.encodedLength;

        this.prime2 = parseIntArray(der, offset);
        this.prime2Length = this.wordCount;
        offset += this.encodedLength;

        this.exponent1 = parseIntArray(der, offset);
        this.exponent1Length = this.wordCount;
        offset += this.encodedLength;

        this.exponent2 = parseIntArray(der, offset);
        this.exponent2Length = this.wordCount;
        offset += this.encodedLength;

        // The coefficient comes last, so the offset is not advanced afterwards.
        this.coefficient = parseIntArray(der, offset);
        this.coefficientLength = this.wordCount;
    }

    public int[] parseIntArray(byte[] buffer, int offset) throws ParseException {
        Asn1Codec asn1 = new Asn1Codec();
        TlvResult tlv;
        int bytesRead;
        int size;
        int byteIndex;
        int[] result;

        tlv = asn1.decodeInteger(buffer, offset);
        bytesRead = tlv.consumed + offset;
        byteIndex = 0;

        // Leading zero bytes, such as the sign byte DER puts before a value whose high bit is set,
        // are dropped; an integer that is empty or all zeros is rejected.
        while (byteIndex < tlv.length && tlv.value[byteIndex] == 0) {
            byteIndex++;
        }
        if (byteIndex == tlv.length) {
            throw new ParseException(SignCmdResponse.decodeString(""));
        }
        // Rounds the significant bytes up to whole words: a 257-byte modulus with one leading zero
        // leaves 256 bytes, so (256 + 3) / 4 = 64, while 129 bytes give 33; wordCount is set even
        // when the size check then throws.
        size = (tlv.length - byteIndex + 3) / 4;
        this.wordCount = size;

        if (size > MAX_WORDS) {
            throw new ParseException(SignCmdResponse.decodeString("") + size);
        }
        // This equals tlv.consumed, the full size of the element including tag and length.
        this.encodedLength = bytesRead - offset;
        result = CmsEncoder.bytesToWordsOffset(tlv.value, byteIndex);
        return result;
    }
}
