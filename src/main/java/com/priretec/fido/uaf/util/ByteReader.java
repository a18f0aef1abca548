package com.priretec.fido.uaf.util;

import com.priretec.fido.uaf.exception.TlvException;

/** Little-endian reads and writes of the UAF TLV fields (tag, length, short, int, bytes) at an offset. */
public class ByteReader {
	public static short readShort(byte[] buf, int offset) throws TlvException {
		if (offset < 0 || offset + 2 > buf.length) {
			throw new TlvException();
		}
		return read16(buf, offset);
	}

	private static short read16(byte[] buf, int offset) {
		return (short) ((buf[offset] & 0xFF) | ((buf[offset + 1] & 0xFF) << 8));
	}

	public static int readInt(byte[] buf, int offset) {
		return (buf[offset] & 0xFF) | ((buf[offset + 1] & 0xFF) << 8) | ((buf[offset + 2] & 0xFF) << 16)
				| ((buf[offset + 3] & 0xFF) << 24);
	}

	public static byte[] readBytes(byte[] buf, int offset, int length) {
		byte[] out = new byte[length];
		System.arraycopy(buf, offset, out, 0, length);
		return out;
	}

	public static void writeShort(short value, byte[] buf, int offset) {
		buf[offset] = (byte) value;
		buf[offset + 1] = (byte) (value >> 8);
	}

	public static void writeInt(int value, byte[] buf, int offset) {
		for (int i = 0; i < 4; i++) {
			buf[offset + i] = (byte) (value >> (8 * i));
		}
	}

	public static void writeBytes(byte[] src, byte[] buf, int offset) {
		System.arraycopy(src, 0, buf, offset, src.length);
	}

	public static byte[] shortToBytes(short value) {
		byte[] out = new byte[2];
		writeShort(value, out, 0);
		return out;
	}

	public static int readUnsignedShort(byte[] buf, int offset) {
		return read16(buf, offset) & 0xFFFF;
	}

	public static Short readShortObject(byte[] buf, int offset) {
		return read16(buf, offset);
	}

	public static short readTag(byte[] buf, int offset) { return read16(buf, offset); }
	public static short readLength(byte[] buf, int offset) { return read16(buf, offset); }
	public static short readWord(byte[] buf, int offset) { return read16(buf, offset); }
	public static short readUInt16(byte[] buf, int offset) { return read16(buf, offset); }
	public static short readInt16(byte[] buf, int offset) { return read16(buf, offset); }
	public static short readStatus(byte[] buf, int offset) { return read16(buf, offset); }
	public static short readStatusCode(byte[] buf, int offset) { return read16(buf, offset); }
	public static short readShortValue(byte[] buf, int offset) { return read16(buf, offset); }
	public static void writeTag(short value, byte[] buf, int offset) { writeShort(value, buf, offset); }
	public static void writeLength(short value, byte[] buf, int offset) { writeShort(value, buf, offset); }
	public static void writeWord(short value, byte[] buf, int offset) { writeShort(value, buf, offset); }
	public static void writeUInt16(short value, byte[] buf, int offset) { writeShort(value, buf, offset); }
	public static void writeInt16(short value, byte[] buf, int offset) { writeShort(value, buf, offset); }
	public static void writeStatus(short value, byte[] buf, int offset) { writeShort(value, buf, offset); }
	public static void writeStatusCode(short value, byte[] buf, int offset) { writeShort(value, buf, offset); }
	public static void writeShortValue(short value, byte[] buf, int offset) { writeShort(value, buf, offset); }
	public static void writeValue(short value, byte[] buf, int offset) { writeShort(value, buf, offset); }
}
