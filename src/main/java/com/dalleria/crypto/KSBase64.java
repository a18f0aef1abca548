/*
 * Standard Base64 over byte arrays, using the '+' and '/' alphabet with '=' padding. The 128-entry
 * reverse table, filled once in the static block, turns each character back into its 6-bit value
 * for decoding. Encoding handles full 3-byte groups in a loop and the 1- or 2-byte tail
 * separately. Decoding handles every 4-character group but the last in a loop, then the last group
 * according to its padding.
 */
package com.dalleria.crypto;

public final class KSBase64 {
    public static final byte[] encodingTable = {
            (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E',
            (byte) 'F', (byte) 'G', (byte) 'H', (byte) 'I', (byte) 'J',
            (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O',
            (byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T',
            (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X', (byte) 'Y',
            (byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd',
            (byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h', (byte) 'i',
            (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n',
            (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's',
            (byte) 't', (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x',
            (byte) 'y', (byte) 'z', (byte) '0', (byte) '1', (byte) '2',
            (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7',
            (byte) '8', (byte) '9', (byte) '+', (byte) '/'
    };


    /**
     * Indexed by ASCII code; characters outside the alphabet, including '=', keep the default 0.
     */
    private static final byte[] decodeTable = new byte[0x80];

    static {
        for (int i = (int) 'A'; i <= (int) 'Z'; i++) {
            decodeTable[i] = (byte) (i - (int) 'A');
        }

        for (int i = (int) 'a'; i <= (int) 'z'; i++) {
            decodeTable[i] = (byte) (i - (int) 'a' + 26);
        }

        for (int i = (int) '0'; i <= (int) '9'; i++) {
            decodeTable[i] = (byte) (i - (int) '0' + 52);
        }

        decodeTable[(int) '+'] = 62;
        decodeTable[(int) '/'] = 63;
    }

    public static byte[] encode(byte[] bArr) {
        if ((bArr == null) || (bArr.length <= 0)) {
            return null;
        }

        int a1, a2, a3;
        byte[] bOutput;

        // Each started 3-byte group yields 4 characters: 3 bytes give 4, while 4 bytes give
        // (1+1)*4 = 8.
        if (bArr.length % 3 == 0) {
            bOutput = new byte[(bArr.length * 4) / 3];
        } else {
            bOutput = new byte[((bArr.length / 3) + 1) * 4];
        }

        int bOutputOffset = 0;
        // Length of the whole 3-byte groups; the 0 to 2 remaining bytes are written after the loop
        // into the last four output slots.
        int bLength = bArr.length - (bArr.length % 3);

        for (int inputOffset = 0; inputOffset < bLength; ) {
            a1 = bArr[inputOffset++] & 0xff;
            a2 = bArr[inputOffset++] & 0xff;
            a3 = bArr[inputOffset++] & 0xff;

            // Each 24-bit group splits into four 6-bit indices: "Man" (77, 97, 110) gives 19, 22,
            // 5, 46, that is "TWFu".
            bOutput[bOutputOffset++] = encodingTable[(a1 >>> 2) & 0x3f];
            bOutput[bOutputOffset++] = encodingTable[((a1 << 4) | (a2 >>> 4)) & 0x3f];
            bOutput[bOutputOffset++] = encodingTable[((a2 << 2) | (a3 >>> 6)) & 0x3f];
            bOutput[bOutputOffset++] = encodingTable[a3 & 0x3f];
        }

        switch (bArr.length % 3) {
            case 1: {
                a1 = bArr[bArr.length - 1] & 0xff;
                bOutput[bOutput.length - 4] = encodingTable[(a1 >>> 2) & 0x3f];
                // With one leftover byte, its low two bits are shifted up and filled with zeros
                // for the second character, and two '=' signs follow.
                bOutput[bOutput.length - 3] = encodingTable[(a1 << 4) & 0x3f];
                bOutput[bOutput.length - 2] = (byte) '=';
                bOutput[bOutput.length - 1] = (byte) '=';

                break;
            }

            case 2: {
                a1 = bArr[bArr.length - 2] & 0xff;
                a2 = bArr[bArr.length - 1] & 0xff;
                bOutput[bOutput.length - 4] = encodingTable[(a1 >>> 2) & 0x3f];
                bOutput[bOutput.length - 3] = encodingTable[((a1 << 4) | (a2 >>> 4)) & 0x3f];
                // Two leftover bytes give three characters, the last holding the low four bits of
                // the second byte shifted up, then one '='.
                bOutput[bOutput.length - 2] = encodingTable[(a2 << 2) & 0x3f];
                bOutput[bOutput.length - 1] = (byte) '=';

                break;
            }

            default: {

            }
        }

        return bOutput;
    }

    public static byte[] decode(byte[] bArr) {
        if ((bArr == null) || (bArr.length <= 0)) {
            return null;
        }

        byte[] bOutput;

        // The output size follows the padding: "TQ==" decodes to 1 byte, "TWE=" to 2 and "TWFu" to
        // 3, plus 3 bytes for each earlier group.
        if (bArr[bArr.length - 2] == (byte) '=') {
            bOutput = new byte[(((bArr.length / 4) - 1) * 3) + 1];
        } else if (bArr[bArr.length - 1] == (byte) '=') {
            bOutput = new byte[(((bArr.length / 4) - 1) * 3) + 2];
        } else {
            bOutput = new byte[(bArr.length / 4) * 3];
        }

        int i = 0, j = 0;

        // The loop stops before the final four characters even when they carry no padding, so the
        // branches below decode them.
        for (; i < bArr.length - 4; i += 4, j += 3) {
            byte x = decodeTable[bArr[i]];
            byte y = decodeTable[bArr[i + 1]];
            byte z = decodeTable[bArr[i + 2]];
            byte w = decodeTable[bArr[i + 3]];
            // Table values run from 0 to 63, so the right shifts bring in no sign bits, and the
            // byte casts keep only the low eight bits.
            bOutput[j] = (byte) ((x << 2) | (y >> 4));
            bOutput[j + 1] = (byte) ((y << 4) | (z >> 2));
            bOutput[j + 2] = (byte) (w | (z << 6));
        }

        if (bArr[bArr.length - 2] == (byte) '=') {
            byte x = decodeTable[bArr[bArr.length - 4]];
            byte y = decodeTable[bArr[bArr.length - 3]];
            bOutput[bOutput.length - 1] = (byte) ((x << 2) | (y >> 4));
        } else if (bArr[bArr.length - 1] == (byte) '=') {
            byte x = decodeTable[bArr[bArr.length - 4]];
            byte y = decodeTable[bArr[bArr.length - 3]];
            byte z = decodeTable[bArr[bArr.length - 2]];
            bOutput[bOutput.length - 2] = (byte) ((x << 2) | (y >> 4));
            bOutput[bOutput.length - 1] = (byte) ((y << 4) | (z >> 2));

        } else {
            byte x = decodeTable[bArr[bArr.length - 4]];
            byte y = decodeTable[bArr[bArr.length - 3]];
            byte z = decodeTable[bArr[bArr.length - 2]];
            byte w = decodeTable[bArr[bArr.length - 1]];
            bOutput[bOutput.length - 3] = (byte) ((x << 2) | (y >> 4));
            bOutput[bOutput.length - 2] = (byte) ((y << 4) | (z >> 2));
            bOutput[bOutput.length - 1] = (byte) (w | (z << 6));
        }

        return bOutput;
    }

    public static byte[] decode(String strData) {
        if ((strData == null) || (strData.length() <= 0)) {
            return null;
        }

        // Converts the string with the platform default charset before decoding the bytes.
        return decode(strData.getBytes());
    }
}
