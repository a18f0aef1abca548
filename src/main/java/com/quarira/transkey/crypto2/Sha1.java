/*
 * Hashes a byte array with a SHA-1 style block function whose state lives in instance fields.
 * digest pads the input, loads each 64-byte block into the first sixteen schedule words and runs
 * compressBlock, which folds the block into digestState. The five state words are then written out
 * big-endian as 20 bytes. Every call changes digestState and messageSchedule, so calls on one
 * instance must not overlap. xorString is a separate static helper that undoes itself when applied
 * twice.
 */
package com.quarira.transkey.crypto2;

import com.quarira.transkey.pattern.zhanghai.DigestStrings;

public class Sha1 {

    private final int[] initHashValues = {};

    /**
     * Running five-word hash state; compressBlock adds each block's result into it and digest
     * serialises it.
     */
    private int[] digestState = new int[5];

    /**
     * Round constants, one for each group of twenty steps in compressBlock.
     */
    private final int[] constants = {
            0x5a827999,
            0x6ed9eba1,
            0x8f1bbcdc,
            0xca62c1d6
    };


    /**
     * Eighty schedule words: processMessage fills words 0 to 15 from a block, compressBlock
     * derives words 16 to 79, then zeroes all of them.
     */
    private int[] messageSchedule = new int[80];

    private synchronized int ch(int b, int c, int d) {
        return (b & c) | (~b & d);
    }

    private synchronized int parity(int b, int c, int d) {
        return b ^ c ^ d;
    }

    private synchronized int majority(int b, int c, int d) {
        return (b & c) | (b & d) | (c & d);
    }

    /**
     * Callers pass 1, 5 or 30. The unsigned shift >>> brings the high bits back in at the bottom
     * without sign fill, so rotating 0x80000000 by 1 gives 0x00000001.
     */
    private synchronized int rotateLeft(int value, int places) {
        return (value << places) | (value >>> (32 - places));
    }

    /**
     * Masking with 0xFF stops sign extension: byte 0x80 would otherwise widen to 0xFFFFFF80 and
     * spread ones across the word. Bytes 01 02 03 04 read as 0x01020304.
     */
    private int readIntBigEndian(byte[] bytes, int byteIndex) {
        return (((bytes[byteIndex] & 0xFF) << 24) |
                ((bytes[byteIndex + 1] & 0xFF) << 16) |
                ((bytes[byteIndex + 2] & 0xFF) << 8) |
                (bytes[byteIndex + 3] & 0xFF));
    }

    /**
     * Inverse of readIntBigEndian: 0x01020304 is stored as 01 02 03 04 starting at byteIndex, and
     * each (byte) cast keeps only the low eight bits of its shift.
     */
    private void writeIntBigEndian(int value, byte[] bytes, int byteIndex) {
        bytes[byteIndex] = (byte) (value >>> 24);
        bytes[byteIndex + 1] = (byte) (value >>> 16);
        bytes[byteIndex + 2] = (byte) (value >>> 8);
        bytes[byteIndex + 3] = (byte) (value);
    }

    private void compressBlock() {
        int t;
        // Each new word is the XOR of the words 3, 8, 14 and 16 positions back, rotated left by
        // one.
        for (t = 16; t <= 79; t++) {
            messageSchedule[t] = rotateLeft(messageSchedule[t - 3] ^
                    messageSchedule[t - 8] ^
                    messageSchedule[t - 14] ^
                    messageSchedule[t - 16], 1);
        }

        int[] chunkState = new int[digestState.length];
        for (t = 0; t < chunkState.length; t++) {
            chunkState[t] = digestState[t];
        }

        int tValue;
        // The four groups of twenty steps differ only in mixing function (ch, parity, majority,
        // parity) and constant. Each step computes a new first word, shifts the others down, and
        // rotates the old second word by 30.
        for (t = 0; t <= 19; t++) {
            tValue = (rotateLeft(chunkState[0], 5) +
                    ch(chunkState[1], chunkState[2],
                            chunkState[3]) +
                    chunkState[4] + messageSchedule[t] +
                    constants[0]);
            chunkState[4] = chunkState[3];
            chunkState[3] = chunkState[2];
            chunkState[2] = rotateLeft(chunkState[1], 30);
            chunkState[1] = chunkState[0];
            chunkState[0] = tValue;
        }

        for (t = 20; t <= 39; t++) {
            tValue = (rotateLeft(chunkState[0], 5) +
                    parity(chunkState[1], chunkState[2],
                            chunkState[3]) +
                    chunkState[4] + messageSchedule[t] +
                    constants[1]);
            chunkState[4] = chunkState[3];
            chunkState[3] = chunkState[2];
            chunkState[2] = rotateLeft(chunkState[1], 30);
            chunkState[1] = chunkState[0];
            chunkState[0] = tValue;
        }

        for (t = 40; t <= 59; t++) {
            tValue = (rotateLeft(chunkState[0], 5) +
                    majority(chunkState[1], chunkState[2],
                            chunkState[3]) +
                    chunkState[4] + messageSchedule[t] +
                    constants[2]);
            chunkState[4] = chunkState[3];
            chunkState[3] = chunkState[2];
            chunkState[2] = rotateLeft(chunkState[1], 30);
            chunkState[1] = chunkState[0];
            chunkState[0] = tValue;
        }

        for (t = 60; t <= 79; t++) {
            tValue = (rotateLeft(chunkState[0], 5) +
                    parity(chunkState[1], chunkState[2],
                            chunkState[3]) +
                    chunkState[4] + messageSchedule[t] +
                    constants[3]);
            chunkState[4] = chunkState[3];
            chunkState[3] = chunkState[2];
            chunkState[2] = rotateLeft(chunkState[1], 30);
            chunkState[1] = chunkState[0];
            chunkState[0] = tValue;
        }

        // int addition wraps modulo 2^32, which the word arithmetic depends on.
        for (t = 0; t < digestState.length; t++) {
            digestState[t] += chunkState[t];
        }

        // Clears the schedule so no block's words remain in the object after the call.
        for (t = 0; t < messageSchedule.length; t++) {
            messageSchedule[t] = 0;
        }
    }

    /**
     * Returns a whole number of 64-byte blocks: the message, one 0x80 byte, zeros, then the bit
     * length. A 3-byte message needs 3+9=12 bytes and fits one block. A 56-byte message needs 65
     * bytes and a 60-byte message needs 69, so both spill into a second block and total 128 bytes.
     */
    private byte[] padMessage(byte[] binaryMessage) {

        int messageLength = binaryMessage.length;
        int blockSizeBytes = 512/8;
        int lengthSizeBytes = 64/8;
        int paddedMessageBlockCount;

        int delimiterAndLengthBytes = 1 + lengthSizeBytes;
        int unpaddedMessageBlockCount =
                messageLength / blockSizeBytes;
        int lastBlockBytes = messageLength % blockSizeBytes;

        if (lastBlockBytes + delimiterAndLengthBytes <= blockSizeBytes) {
            paddedMessageBlockCount = unpaddedMessageBlockCount + 1;
        } else if (lastBlockBytes + delimiterAndLengthBytes == blockSizeBytes + 1) {
            paddedMessageBlockCount = unpaddedMessageBlockCount + 2;
        } else {
            paddedMessageBlockCount = unpaddedMessageBlockCount + 2;
        }

        int paddedMessageByteCount = paddedMessageBlockCount * blockSizeBytes;
        byte[] paddedMessageBytes = new byte[paddedMessageByteCount];

        for (int i = 0; i < messageLength; i++) {
            paddedMessageBytes[i] = binaryMessage[i];
        }

        int firstPaddingByteIndex = messageLength;
        paddedMessageBytes[firstPaddingByteIndex] = (byte) 0x80;

        for (int i = firstPaddingByteIndex + 1; i < paddedMessageByteCount; i++) {
            paddedMessageBytes[i] = (byte) 0x00;
        }

        // message length in bits, big-endian, in the last eight bytes
        long bitMessageLength = ((long) messageLength) * 8;
        // For one block lastBytesBase is 56. The loop writes the most significant length byte
        // first, so a 3-byte message (24 bits) ends with 0x18 at index 63.
        int lastBytesBase = paddedMessageByteCount - lengthSizeBytes;
        for (int j = 0; j < lengthSizeBytes; j++) {
            byte bitLengthByte = (byte)
                    ((bitMessageLength >> (8 * (lengthSizeBytes - j - 1))) & 0xFF);
            paddedMessageBytes[lastBytesBase + j] = bitLengthByte;
        }
        return paddedMessageBytes;
    }

    private int processMessage(byte[] binaryMessage) {
        for (int i = 0; i < initHashValues.length; i++) {
            digestState[i] = initHashValues[i];
        }

        byte[] paddedMessage = padMessage(binaryMessage);

        int blockCount = paddedMessage.length / (512 / 8);
        for (int block = 0; block < blockCount; block++) {
            for (int t = 0; t < 16; t++) {
                messageSchedule[t] = readIntBigEndian(paddedMessage,
                        (block * (512 / 8)) + (t * (32/8)));
            }
            compressBlock();
        }

        return digestState.length * (32/8);
    }

    public byte[] digest(byte[] binaryMessage) {
        // processMessage leaves the hash in digestState and returns its byte count, which sizes
        // the output array.
        int hashLengthBytes = processMessage(binaryMessage);
        byte[] resultBytes = new byte[hashLengthBytes];
        for (int i = 0; i < digestState.length; i++) {
            writeIntBigEndian(digestState[i], resultBytes, i * (32 / 8));
        }

        return resultBytes;
    }

    public String hexDigest(byte[] binaryMessage) {
        return toHex(digest(binaryMessage));
    }

    /**
     * The 0x0F masks are needed because b widens to a signed int: byte 0xF0 is -16, and -16 >>> 4
     * is 0x0FFFFFFF before masking reduces it to 0x0F.
     */
    private static String byteToHex(byte b) {
        char[] hexDigit = {};
        char[] array = { hexDigit[(b >>> 4) & 0x0F], hexDigit[b & 0x0F] };
        return new String(array);
    }

    private static String toHex(byte[] array) {
        String mdString = "";
        for (int i = 0; i < array.length; i++) {
            mdString += byteToHex(array[i]);
        }
        return mdString;
    }

    /**
     * Which key a character gets depends on its distance from the end: the last character is XORed
     * with 5 (k1), the one before with 0x32 (k2), and so on. For "abc", indexes 2 and 0 use k1 and
     * index 1 uses k2. Because XOR undoes itself, applying the method twice restores the input.
     */
    public static String xorString(String s) {
        char k1 = (char)(7 - 2);
        char k2 = (char) 0x32;
        int l = s.length();
        char[] output = new char[l];
        // walks backwards, alternating the two keys
        for (int i = l - 1; i >= 0; i-=2) {
            output[i] = (char)(s.charAt(i) ^ k1);
            if (i-1 >= 0) {
                output[i - 1] = (char)(s.charAt(i - 1) ^ k2);
            } else
                break;
        }
        return new String(output);
    }

    public static void main(String[] args) {
        String testMessage = DigestStrings.decodeString("");
        System.out.println(testMessage);
        Sha1 sha1 = new Sha1();
        String digestResult = sha1.hexDigest(testMessage.getBytes());
        System.out.println(digestResult);

    }


}
