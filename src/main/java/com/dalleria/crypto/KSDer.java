/*
 * Encodes and parses DER tag-length-value items held in plain byte arrays. The encoders build a
 * tag byte, a length header and the content, and setLen builds only the length bytes. Each decoder
 * takes an array and an offset and checks the tag byte, throwing RSKSWException if it does not
 * match. It then reads the length through getLen and returns a KSDerType whose ret field counts
 * the bytes it consumed, so callers can move their offset forward. dSEQUENCE, dSET and
 * dCONTEXTSPECIFIC consume only the header, so the nested content is parsed in place. No decoder
 * checks bounds, so a truncated input raises ArrayIndexOutOfBoundsException.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWUtils;

import java.io.Serializable;

public final class KSDer
implements Serializable {
	private static final long serialVersionUID = 2108561220259057874L;
	public static final byte DERTYPE_BOOLEAN = 1;
	public static final byte DERTYPE_INTEGER = 2;
	public static final byte DERTYPE_BITSTRING = 3;
	public static final byte DERTYPE_OCTETSTRING = 4;
	public static final byte DERTYPE_NULL = 5;
	public static final byte DERTYPE_OBJECTIDENTIFIER = 6;
	public static final byte DERTYPE_UTF8STRING = 12;
	public static final byte DERTYPE_PRINTABLESTRING = 19;
	public static final byte DERTYPE_T61STRING = 20;
	public static final byte DERTYPE_IA5STRING = 22;
	public static final byte DERTYPE_UTCTIME = 23;
	public static final byte DERTYPE_GENERALIZEDTIME = 24;
	/**
	 * 0x30 and 0x31 are universal tags 16 and 17 with the constructed bit 0x20 set.
	 */
	public static final byte DERTYPE_SEQUENCE = 48;
	public static final byte DERTYPE_SET = 49;
	/**
	 * -96 is 0xA0 as a signed byte: the context class, constructed, tag number 0.
	 */
	public static final byte DERTYPE_CONTEXTSPECIFIC = -96;

	/**
	 * Turns a signed byte into 0..255, so (byte)0x81, stored as -127, becomes 129.
	 */
	public static int cint(byte b) {
		return b & 255;
	}

	/**
	 * Only the length octets go into dest, and their count goes into len. For example, 300 gives
	 * 82 01 2C with len 3, and 100 gives the single byte 64.
	 */
	public static KSDerType setLen(int len) {
		KSDerType ret = new KSDerType();
		if (len < 128) {
			ret.len = 1;
			ret.dest = new byte[ret.len];
			ret.dest[0] = (byte)(len % 256);
		} else if (len >= 128 && len < 256) {
			ret.len = 2;
			ret.dest = new byte[ret.len];
			// -127, -126, -125 and -124 are 0x81 to 0x84, the long form followed by one to four
			// length bytes.
			ret.dest[0] = -127;
			ret.dest[1] = (byte)(len % 256);
		} else if (len >= 256 && len < 65536) {
			ret.len = 3;
			ret.dest = new byte[ret.len];
			ret.dest[0] = -126;
			ret.dest[1] = (byte)(len / 256);
			ret.dest[2] = (byte)(len % 256);
		} else if (len >= 65536 && len < 16777216) {
			ret.len = 4;
			ret.dest = new byte[ret.len];
			ret.dest[0] = -125;
			ret.dest[1] = (byte)(len >>> 16 & 255);
			ret.dest[2] = (byte)(len >>> 8 & 255);
			ret.dest[3] = (byte)(len & 255);
		} else {
			ret.len = 5;
			ret.dest = new byte[ret.len];
			ret.dest[0] = -124;
			ret.dest[1] = (byte)(len >>> 24 & 255);
			ret.dest[2] = (byte)(len >>> 16 & 255);
			ret.dest[3] = (byte)(len >>> 8 & 255);
			ret.dest[4] = (byte)(len & 255);
		}
		return ret;
	}

	/**
	 * Reads the length field that starts at begin. ret.len is the content length and ret.ret is
	 * the size of the length field itself. Any lead byte of 0x80 or more other than 0x81 to 0x83
	 * is read as four following bytes. For example, 82 01 2C gives len 300 and ret 3.
	 */
	public static KSDerType getLen(byte[] der, int begin) {
		KSDerType ret = new KSDerType();
		int curBegin = begin;
		if (KSDer.cint(der[curBegin]) < 128) {
			ret.len = KSDer.cint(der[curBegin]);
			++curBegin;
		} else {
			byte num_byte = der[curBegin];
			if (KSDer.cint(num_byte) == 129) {
				ret.len = KSDer.cint(der[++curBegin]);
				++curBegin;
			} else if (KSDer.cint(num_byte) == 130) {
				ret.len = KSDer.cint(der[++curBegin]) * 256;
				ret.len += KSDer.cint(der[++curBegin]);
				++curBegin;
			} else if (KSDer.cint(num_byte) == 131) {
				ret.len = KSDer.cint(der[++curBegin]) * 256 * 256;
				ret.len += KSDer.cint(der[++curBegin]) * 256;
				ret.len += KSDer.cint(der[++curBegin]);
				++curBegin;
			} else {
				ret.len = KSDer.cint(der[++curBegin]) * 256 * 256 * 256;
				ret.len += KSDer.cint(der[++curBegin]) * 256 * 256;
				ret.len += KSDer.cint(der[++curBegin]) * 256;
				ret.len += KSDer.cint(der[++curBegin]);
				++curBegin;
			}
		}
		ret.ret = curBegin - begin;
		return ret;
	}

	/**
	 * Drops leading zero bytes from the four-byte form, but puts one back when the next byte has
	 * its high bit set, so the value still reads as positive. For the bytes 00 00 00 C8, zeroLen
	 * goes to 3 and then back to 2, which gives 02 02 00 C8. Zero returns an empty array, not an
	 * encoded INTEGER.
	 */
	public static byte[] INTEGER(int integer) {
		byte[] i = RSKSWUtils.intToByte(integer);
		byte[] der = null;
		if (integer != 0) {
			int zeroLen;
			for (zeroLen = 0; zeroLen < 4 && i[zeroLen] == 0; ++zeroLen) {
			}
			if (zeroLen > 0 && i[zeroLen] < 0) {	// keep a positive value positive
				--zeroLen;
			}
			der = new byte[6 - zeroLen];
			der[0] = 2;
			der[1] = (byte)(4 - zeroLen);
			System.arraycopy(i, zeroLen, der, 2, 4 - zeroLen);
		} else {
			der = new byte[]{};
		}
		return der;
	}

	public static byte[] CONTEXTSPECIFIC0(byte[] content, byte spec) {
		// spec + 128 makes the primitive context tag 0x80 + spec, so spec 1 gives 0x81.
		return KSDer.setTypeLen((byte)(spec + 128), content);
	}

	public static byte[] CONTEXTSPECIFIC(byte[] content, byte spec) {
		// spec - 96 wraps to 0xA0 + spec, the constructed context tag, so spec 2 gives 0xA2.
		return KSDer.setTypeLen((byte)(spec - 96), content);
	}

	public static byte[] OCTETSTRING(byte[] content) {
		return KSDer.setTypeLen(DERTYPE_OCTETSTRING, content);
	}

	public static byte[] SEQUENCE(byte[] content) {
		return KSDer.setTypeLen(DERTYPE_SEQUENCE, content);
	}

	public static byte[] SET(byte[] content) {
		return KSDer.setTypeLen(DERTYPE_SET, content);
	}

	public static byte[] setTypeLen(byte tag, byte[] content) {
		return KSDer.setTypeLen(tag, content, content.length);
	}

	/**
	 * Copies the first dataLen bytes of content, so dataLen must not exceed content.length. The
	 * header follows the same size bands as setLen. For example, 200 bytes give tag, 81, C8 and
	 * then the content, 203 bytes in all.
	 */
	public static byte[] setTypeLen(byte tag, byte[] content, int dataLen) {
		byte[] dest = null;
		// The value 5 is left for the three-length-byte band, the only branch that does not assign
		// dst.
		int dst = 5;
		if (dataLen < 128) {
			dest = new byte[dataLen + 2];
			dest[0] = tag;
			dest[1] = (byte)(dataLen % 256);
			dst = 2;
		} else if (dataLen >= 128 && dataLen < 256) {
			dest = new byte[dataLen + 3];
			dest[0] = tag;
			dest[1] = -127;
			dest[2] = (byte)(dataLen % 256);
			dst = 3;
		} else if (dataLen >= 256 && dataLen < 65536) {
			dest = new byte[dataLen + 4];
			dest[0] = tag;
			dest[1] = -126;
			dest[2] = (byte)(dataLen / 256);
			dest[3] = (byte)(dataLen % 256);
			dst = 4;
		} else if (dataLen >= 65536 && dataLen < 16777216) {
			dest = new byte[dataLen + 5];
			dest[0] = tag;
			dest[1] = -125;
			dest[2] = (byte)(dataLen >>> 16 & 255);
			dest[3] = (byte)(dataLen >>> 8 & 255);
			dest[4] = (byte)(dataLen & 255);
		} else {
			dest = new byte[dataLen + 6];
			dest[0] = tag;
			dest[1] = -124;
			dest[2] = (byte)(dataLen >>> 24 & 255);
			dest[3] = (byte)(dataLen >>> 16 & 255);
			dest[4] = (byte)(dataLen >>> 8 & 255);
			dest[5] = (byte)(dataLen & 255);
			dst = 6;
		}
		System.arraycopy(content, 0, dest, dst, dataLen);
		return dest;
	}

	/**
	 * This is not an ordering. Unequal lengths return the length difference, equal arrays return
	 * 0, and otherwise the result is the 1-based index of the first differing byte.
	 */
	public static int byteCompare(byte[] src1, byte[] src2) {
		if (src1.length != src2.length) {
			return src1.length - src2.length;
		}
		for (int i = 0; i < src1.length; ++i) {
			if (src1[i] == src2[i]) continue;
			return i + 1;
		}
		return 0;
	}

	/**
	 * Gives 0 if all len bytes match, or else the 1-based position of the first mismatch within
	 * the range.
	 */
	public static int byteCompare(byte[] src1, int src1_begin, byte[] src2, int src2_begin, int len) {
		for (int i = 0; i < len; ++i) {
			if (src1[src1_begin + i] == src2[src2_begin + i]) continue;
			return i + 1;
		}
		return 0;
	}

	public static KSDerType dINTEGER(byte[] der, int begin) throws RSKSWException {
		byte b = der[begin];
		int curBegin = begin + 1;
		if (b != DERTYPE_INTEGER) {
			throw new RSKSWException(KSHex.decodeString(""));
		}
		KSDerType ret = KSDer.getLen(der, curBegin);
		curBegin += ret.ret;
		ret.dest = new byte[ret.len];
		System.arraycopy(der, curBegin, ret.dest, 0, ret.len);
		int j = 1;
		while (j <= ret.len) {
			// Builds num big-endian and unsigned from the content, so 02 01 FF yields 255 and 02
			// 02 01 00 yields 256.
			ret.num += KSDer.cint(der[curBegin]) << (ret.len - j) * 8;
			++j;
			++curBegin;
		}
		ret.ret = curBegin - begin;
		return ret;
	}

	public static KSDerType dBITSTRING(byte[] der, int begin) throws RSKSWException {
		int curBegin = begin;
		byte b = der[curBegin++];
		if (b != DERTYPE_BITSTRING) {
			throw new RSKSWException(KSNet.decodeString(""));
		}
		KSDerType ret = KSDer.getLen(der, curBegin);
		// The first content byte is the unused-bit count. It is stored here and then taken out of
		// len, so dest holds only the bit data. For example, 03 03 00 AB CD gives unusedBit 0,
		// dest AB CD and ret 5.
		ret.unusedBit = der[curBegin += ret.ret];
		++curBegin;
		--ret.len;
		ret.dest = new byte[ret.len];
		System.arraycopy(der, curBegin, ret.dest, 0, ret.len);
		curBegin += ret.len;
		ret.ret = curBegin - begin;
		return ret;
	}

	/**
	 * Copies the content into dest. ret covers the tag, the length field and the content, so begin
	 * + ret is the start of the next item.
	 */
	public static KSDerType dIA5STRING(byte[] der, int begin) throws RSKSWException {
		int curBegin = begin;
		byte b = der[curBegin++];
		if (b != DERTYPE_IA5STRING) {
			throw new RSKSWException(KSNet.decodeString(""));
		}
		KSDerType ret = KSDer.getLen(der, curBegin);
		curBegin += ret.ret;
		ret.dest = new byte[ret.len];
		System.arraycopy(der, curBegin, ret.dest, 0, ret.len);
		curBegin += ret.len;
		ret.ret = curBegin - begin;
		return ret;
	}

	public static KSDerType dUTF8STRING(byte[] der, int begin) throws RSKSWException {
		int curBegin = begin;
		byte b = der[curBegin++];
		if (b != DERTYPE_UTF8STRING) {
			throw new RSKSWException(KSHex.decodeString(""));
		}
		KSDerType ret = KSDer.getLen(der, curBegin);
		curBegin += ret.ret;
		ret.dest = new byte[ret.len];
		System.arraycopy(der, curBegin, ret.dest, 0, ret.len);
		curBegin += ret.len;
		ret.ret = curBegin - begin;
		return ret;
	}

	public static KSDerType dBOOLEAN(byte[] der, int begin) throws RSKSWException {
		KSDerType ret = new KSDerType();
		int curBegin = begin;
		byte b = der[curBegin++];
		if (b != DERTYPE_BOOLEAN) {
			throw new RSKSWException(KSHex.decodeString(""));
		}
		b = der[curBegin++];
		// Only the length byte 01 is accepted. Any nonzero value byte counts as true, and ret is
		// always 3.
		if (b != 1) {
			throw new RSKSWException(KSNet.decodeString(""));
		}
		b = der[curBegin++];
		ret.bool = b != 0;
		ret.ret = curBegin - begin;
		return ret;
	}

	public static KSDerType dOCTETSTRING(byte[] der, int begin) throws RSKSWException {
		int curBegin = begin;
		byte b = der[curBegin++];
		if (b != DERTYPE_OCTETSTRING) {
			throw new RSKSWException(KSNet.decodeString(""));
		}
		KSDerType ret = KSDer.getLen(der, curBegin);
		curBegin += ret.ret;
		ret.dest = new byte[ret.len];
		System.arraycopy(der, curBegin, ret.dest, 0, ret.len);
		curBegin += ret.len;
		ret.ret = curBegin - begin;
		return ret;
	}

	public static KSDerType dOBJECTIDENTIFIER(byte[] der, int begin) throws RSKSWException {
		int curBegin = begin;
		byte b = der[curBegin++];
		if (b != DERTYPE_OBJECTIDENTIFIER) {
			throw new RSKSWException(KSHex.decodeString(""));
		}
		KSDerType ret = KSDer.getLen(der, curBegin);
		curBegin += ret.ret;
		ret.dest = new byte[ret.len];
		System.arraycopy(der, curBegin, ret.dest, 0, ret.len);
		curBegin += ret.len;
		ret.ret = curBegin - begin;
		return ret;
	}

	/**
	 * Returns the header size in ret and the content length in len. A caller enters the content at
	 * begin + ret and skips the whole item with begin + ret + len.
	 */
	public static KSDerType dSEQUENCE(byte[] der, int begin) throws RSKSWException {
		int curBegin = begin;
		byte b = der[curBegin++];
		if (b != DERTYPE_SEQUENCE) {
			throw new RSKSWException(KSNet.decodeString("") + der[curBegin] + KSHex.decodeString("") + curBegin + KSNet.decodeString(""));
		}
		KSDerType ret = KSDer.getLen(der, curBegin);
		// header size: tag byte plus length bytes
		++ret.ret;
		return ret;
	}

	public static KSDerType dSET(byte[] der, int begin) throws RSKSWException {
		int curBegin = begin;
		byte b = der[curBegin++];
		if (b != DERTYPE_SET) {
			throw new RSKSWException(KSNet.decodeString(""));
		}
		KSDerType ret = KSDer.getLen(der, curBegin);
		// header size: tag byte plus length bytes
		++ret.ret;
		return ret;
	}

	/**
	 * Accepts any tag whose top two bits are 10, the context class, whether it is primitive or
	 * constructed.
	 */
	public static KSDerType dCONTEXTSPECIFIC(byte[] der, int begin) throws RSKSWException {
		int curBegin = begin;
		int b = der[curBegin++] & 255;
		if (b >>> 6 != 2) {
			throw new RSKSWException(KSHex.decodeString(""));
		}
		// If bits 7 to 5 are 100 the tag is primitive and 0x80 is subtracted, and otherwise 0xA0
		// is subtracted. So 0x81 and 0xA1 both give spec 1.
		int spec = b >>> 5 == 4 ? b - 128 : b - 160;
		KSDerType ret = KSDer.getLen(der, curBegin);
		++ret.ret;
		ret.spec = spec;
		return ret;
	}

	/**
	 * Working from the last character backwards, it XORs the characters at positions len-1, len-3
	 * and so on with 0x21, and the ones between with 0x4E. With an odd length, the first character
	 * therefore gets 0x21. XOR undoes itself, so applying the transform to its own output restores
	 * the input.
	 */
	public static String decodeString(String s) {
		int len = s.length();
		char[] buf = new char[len];
		int i = len - 1;
		// walks backwards, XOR-ing characters with two alternating keys
		while (i >= 0) {
			char c = s.charAt(i);
			int j = i - 1;
			buf[i] = (char)(c ^ 0x21);
			if (j < 0) {
				break;
			}
			i = j - 1;
			buf[j] = (char)(s.charAt(j) ^ 0x4E);
		}
		return new String(buf);
	}

	// the callers name this decoder so
	public static String decode(String s) { return decodeString(s); }
	public static String decodeText(String s) { return decodeString(s); }
	public static String ofMapImpl(String s) { return decodeString(s); }
	public static String unscramble(String s) { return decodeString(s); }
}
