/*
 * Computes SHA-1 incrementally. Bytes are gathered into 32-bit big-endian words, sixteen words
 * form a block, and each full block is folded into the five state words h0-h4. update takes input,
 * finish pads it and appends the bit length, and digestInto writes the 20-byte result and resets
 * the state, so one instance can hash again. digest and digestTo run that whole sequence for a
 * single array.
 */
package com.dalleria.oms.auth.utility.crypto;

public class Sha1Digest {
	private static final int ROUND4_K = 0xca62c1d6;
	private static final int ROUND2_K = 0x6ed9eba1;
	private static final int ROUND1_K = 0x5a827999;
	private static final int DIGEST_LENGTH = 20;
	private static final int ROUND3_K = 0x8f1bbcdc;

	private int h1, h2, h3, h4;
	private int h0;

	/**
	 * Sixteen message words plus room for the 64 expanded ones; blockOffset counts the words
	 * filled in the current block.
	 */
	private int[] words = new int[80];
	private int blockOffset;

	/**
	 * Holds the bytes of a word not yet complete, with bufferOffset counting them.
	 */
	private byte[] buffer = new byte[4];
	private int bufferOffset = 0;
	private long byteCount;

	public Sha1Digest() {
		reset();
	}

	protected void addWord(byte[] input, int offset) {
		words[blockOffset++] = (input[offset + 3] & 0xff)
				| ((input[offset + 2] & 0xff) << 8)
				| ((input[offset + 1] & 0xff) << 16)
				| ((input[offset] & 0xff) << 24);

		if (blockOffset == 16) {
			processBlock();
		}
	}

	private void writeInt(int value, byte[] output, int offset) {
		output[offset] = (byte) (value >>> 24);
		output[offset + 1] = (byte) (value >>> 16);
		output[offset + 2] = (byte) (value >>> 8);
		output[offset + 3] = (byte) value;
	}

	protected void appendLength(long bitLength) {
		// The length needs words 14 and 15. If either is already filled, the block is processed
		// first, which zeroes the words, so the length lands in an otherwise empty padding block.
		if (blockOffset > 14) {
			processBlock();
		}

		words[14] = (int) (bitLength >>> 32);
		words[15] = (int) (bitLength & 0xffffffffL);
	}

	public int digestInto(byte[] output, int offset) {
		finish();
		writeInt(h0, output, offset);
		writeInt(h1, output, offset + 4);
		writeInt(h2, output, offset + 8);
		writeInt(h3, output, offset + 12);
		writeInt(h4, output, offset + 16);

		reset();
		return DIGEST_LENGTH;
	}

	public void reset() {
		byteCount = 0;
		bufferOffset = 0;

		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = 0;
		}

		h0 = 0x67452301;
		h1 = 0xefcdab89;
		h2 = 0x98badcfe;
		h3 = 0x10325476;
		h4 = 0xc3d2e1f0;

		blockOffset = 0;

		for (int i = 0; i != words.length; i++) {
			words[i] = 0;
		}
	}

	private int ch(int x, int y, int z) {
		return (x & y) | ((~x) & z);
	}

	private int parity(int x, int y, int z) {
		return x ^ y ^ z;
	}

	private int maj(int x, int y, int z) {
		return (x & y) | (x & z) | (y & z);
	}

	private int rotateLeft(int value, int shift) {
		return (value << shift) | (value >>> (32 - shift));
	}

	protected void processBlock() {
		// Expands the sixteen words to eighty, then runs four groups of twenty steps, each with
		// its own constant and mixing function, and adds the result into the state.
		for (int i = 16; i <= 79; i++) {
			words[i] = rotateLeft(words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i - 16], 1);
		}

		int a = h0;
		int b = h1;
		int c = h2;
		int d = h3;
		int e = h4;
		int idx = 0;

		for (int j = 0; j <= 19; j++) {
			int t = ROUND1_K + (rotateLeft(a, 5) + ch(b, c, d) + e + words[idx++]);
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = t;
		}

		for (int j = 20; j <= 39; j++) {
			int t = ROUND2_K + (rotateLeft(a, 5) + parity(b, c, d) + e + words[idx++]);
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = t;
		}

		for (int j = 40; j <= 59; j++) {
			int t = ROUND3_K + (rotateLeft(a, 5) + maj(b, c, d) + e + words[idx++]);
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = t;
		}

		for (int j = 60; j <= 79; j++) {
			int t = ROUND4_K + (rotateLeft(a, 5) + parity(b, c, d) + e + words[idx++]);
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = t;
		}

		h0 += a;
		h1 += b;
		h2 += c;
		h3 += d;
		h4 += e;
		blockOffset = 0;

		// Clearing matters because finish relies on unused words being zero between the padding
		// and the length.
		for (int i = 0; i != words.length; i++) {
			words[i] = 0;
		}
	}

	public void updateByte(byte input) {
		buffer[bufferOffset++] = input;

		if (bufferOffset == buffer.length) {
			addWord(buffer, 0);
			bufferOffset = 0;
		}

		byteCount++;
	}

	public void update(byte[] input, int inOffset, int length) {
		// First completes any partial word byte by byte. Whole words are then taken straight from
		// the input while more than four bytes remain, and the tail goes through the byte buffer.
		// For 10 bytes with an empty buffer, two words are added directly and two bytes stay
		// buffered.
		while (bufferOffset != 0 && length > 0) {
			updateByte(input[inOffset++]);
			length--;
		}

		while (length > buffer.length) {
			addWord(input, inOffset);
			inOffset += buffer.length;
			length -= buffer.length;
			byteCount += buffer.length;
		}

		while (length > 0) {
			updateByte(input[inOffset++]);
			length--;
		}
	}

	public void finish() {
		// The length is captured before padding, so a 3-byte message records 24 bits. The 0x80
		// byte and zeros then fill up to a word boundary.
		long bitLength = byteCount << 3;
		updateByte((byte) 128);

		while (bufferOffset != 0) {
			updateByte((byte) 0);
		}

		appendLength(bitLength);
		processBlock();
	}

	public byte[] digest(byte[] input) {
		byte[] result = new byte[DIGEST_LENGTH];
		update(input, 0, input.length);
		digestInto(result, 0);
		return result;
	}

	public void digestTo(byte[] output, byte[] input) {
		update(input, 0, input.length);
		digestInto(output, 0);
	}
}
