/*
 * Converts between bytes and a 64-symbol text encoding, using a fixed 64-entry symbol table and a
 * 128-entry reverse table built once in the static initializer. encode packs each 3 input bytes
 * into 4 symbols and pads an incomplete last group with byte 61. decode reverses this, sizing its
 * output from how many trailing 61 bytes it finds. The byte decode reports empty or misaligned
 * input as LicenseException codes. The String overload returns null for empty text and otherwise
 * decodes the string's default-charset bytes.
 */
package com.dalleria.license.codec;

import com.dalleria.license.LicenseException;

public final class Base642
{
    /**
     * The index is the 6-bit value; encode writes the entry found at that index.
     */
    public static final byte[] encodingTable;
    /**
     * Indexed by input byte value; only the 64 symbol bytes get nonzero-or-assigned values, so any
     * other byte in 0..127 decodes as 0, and a negative byte indexes outside the array.
     */
    private static final byte[] decodingTable;

    static {
        encodingTable = new byte[] {
                65, 66, 67, 68, 69, 70, 71, 72, 73, 74,
                75, 76, 77, 78, 79, 80, 81, 82, 83, 84,
                85, 86, 87, 88, 89, 90, 97, 98, 99, 100,
                101, 102, 103, 104, 105, 106, 107, 108, 109, 110,
                111, 112, 113, 114, 115, 116, 117, 118, 119, 120,
                121, 122, 48, 49, 50, 51, 52, 53, 54, 55,
                56, 57, 43, 47
        };
        decodingTable = new byte[128];
        // Three contiguous ranges receive consecutive values 0-25, 26-51 and 52-61, matching their
        // positions in encodingTable; the two remaining symbols get 62 and 63 below.
        int i = 65;
        while (i <= 90) {
            Base642.decodingTable[i] = (byte)(i - 65);
            ++i;
        }
        i = 97;
        while (i <= 122) {
            Base642.decodingTable[i] = (byte)(i - 97 + 26);
            ++i;
        }
        i = 48;
        while (i <= 57) {
            Base642.decodingTable[i] = (byte)(i - 48 + 52);
            ++i;
        }
        Base642.decodingTable[43] = 62;
        Base642.decodingTable[47] = 63;
    }

    /**
     * Input length must be a positive multiple of 4: null or empty gives -203, and any other
     * length gives -202.
     */
    public static byte[] decode(final byte[] array) throws LicenseException {
        if (array == null || array.length <= 0) {
            throw new LicenseException(-203);
        }
        if (array.length % 4 != 0) {
            throw new LicenseException(-202);
        }
        byte[] array3;
        // Padding is subtracted from the size. For 8 input bytes ending in two 61 bytes, the last
        // group yields 1 byte, so the size is (8/4-1)*3+1 = 4; one 61 gives 5, and none gives 6.
        if (array[array.length - 2] == 61) {
            array3 = new byte[(array.length / 4 - 1) * 3 + 1];
        }
        else if (array[array.length - 1] == 61) {
            array3 = new byte[(array.length / 4 - 1) * 3 + 2];
        }
        else {
            array3 = new byte[array.length / 4 * 3];
        }
        int n = 0;
        int i;
        // Stops before the final 4 bytes, whose padding is handled separately below.
        for (i = 0; i < array.length - 4; i += 4, n += 3) {
            byte b = Base642.decodingTable[array[i]];
            byte b2 = Base642.decodingTable[array[i + 1]];
            byte b3 = Base642.decodingTable[array[i + 2]];
            byte b4 = Base642.decodingTable[array[i + 3]];
            // Rebuilds three 8-bit bytes from four 6-bit values; the byte casts drop any bits
            // shifted past bit 7.
            array3[n] = (byte)(b << 2 | b2 >> 4);
            array3[n + 1] = (byte)(b2 << 4 | b3 >> 2);
            array3[n + 2] = (byte)(b3 << 6 | b4);
        }
        // Two padding bytes leave 12 data bits; the top 8 form the single output byte and the low
        // 4 are ignored.
        if (array[array.length - 2] == 61) {
            final byte b5 = Base642.decodingTable[array[array.length - 4]];
            final byte b6 = Base642.decodingTable[array[array.length - 3]];
            array3[array3.length - 1] = (byte)(b5 << 2 | b6 >> 4);
        }
        else if (array[array.length - 1] == 61) {
            final byte b7 = Base642.decodingTable[array[array.length - 4]];
            final byte b8 = Base642.decodingTable[array[array.length - 3]];
            final byte b9 = Base642.decodingTable[array[array.length - 2]];
            array3[array3.length - 2] = (byte)(b7 << 2 | b8 >> 4);
            array3[array3.length - 1] = (byte)(b8 << 4 | b9 >> 2);
        }
        else {
            final byte b10 = Base642.decodingTable[array[array.length - 4]];
            final byte b11 = Base642.decodingTable[array[array.length - 3]];
            final byte b12 = Base642.decodingTable[array[array.length - 2]];
            final byte b13 = Base642.decodingTable[array[array.length - 1]];
            array3[array3.length - 3] = (byte)(b10 << 2 | b11 >> 4);
            array3[array3.length - 2] = (byte)(b11 << 4 | b12 >> 2);
            array3[array3.length - 1] = (byte)(b12 << 6 | b13);
        }
        return array3;
    }

    /**
     * Null or empty input returns null rather than an empty array.
     */
    public static byte[] encode(final byte[] array) {
        if (array == null || array.length <= 0) {
            return null;
        }
        byte[] array2;
        // Output length is always a multiple of 4: 4 input bytes become (4/3+1)*4 = 8 output
        // bytes.
        if (array.length % 3 == 0) {
            array2 = new byte[array.length * 4 / 3];
        }
        else {
            array2 = new byte[(array.length / 3 + 1) * 4];
        }
        int i = 0;
        int n = 0;
        final int n2 = array.length - array.length % 3;
        while (i < n2) {
            // Masking with 0xFF turns signed bytes into 0..255, so the unsigned shifts do not pull
            // in sign bits.
            final int n3 = array[i] & 0xFF;
            final int n4 = array[i + 1] & 0xFF;
            final int n5 = array[i + 2] & 0xFF;
            array2[n] = Base642.encodingTable[n3 >>> 2 & 0x3F];
            array2[n + 1] = Base642.encodingTable[(n3 << 4 | n4 >>> 4) & 0x3F];
            array2[n + 2] = Base642.encodingTable[(n4 << 2 | n5 >>> 6) & 0x3F];
            array2[n + 3] = Base642.encodingTable[n5 & 0x3F];
            i += 3;
            n += 4;
        }
        // Two leftover bytes give 16 bits, which fill three symbols (the third padded with zero
        // bits) plus one 61; one leftover byte fills two symbols plus two 61s.
        switch (array.length % 3) {
            case 2: {
                final int n6 = array[array.length - 2] & 0xFF;
                final int n7 = array[array.length - 1] & 0xFF;
                array2[array2.length - 4] = Base642.encodingTable[n6 >>> 2 & 0x3F];
                array2[array2.length - 3] = Base642.encodingTable[(n6 << 4 | n7 >>> 4) & 0x3F];
                array2[array2.length - 2] = Base642.encodingTable[n7 << 2 & 0x3F];
                array2[array2.length - 1] = 61;
                break;
            }
            case 1: {
                final int n8 = array[array.length - 1] & 0xFF;
                array2[array2.length - 4] = Base642.encodingTable[n8 >>> 2 & 0x3F];
                array2[array2.length - 3] = Base642.encodingTable[n8 << 4 & 0x3F];
                array2[array2.length - 2] = 61;
                array2[array2.length - 1] = 61;
                break;
            }
        }
        return array2;
    }

    /**
     * Unlike the byte overload, null or empty text returns null instead of throwing.
     */
    public static byte[] decode(final String s) throws LicenseException {
        if (s == null || s.length() <= 0) {
            return null;
        }
        return decode(s.getBytes());
    }
}
