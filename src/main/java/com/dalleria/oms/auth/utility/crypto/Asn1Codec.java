/*
 * Encodes and decodes DER-style ASN.1 tag-length-value items in byte arrays. Encoders put a tag
 * and a length header of one to three bytes before the content. Each decoder checks the expected
 * tag byte at an offset, reads the length with decodeLength, and returns a TlvResult whose
 * consumed field tells the caller how far to advance. The primitive decoders count the content in
 * consumed and copy it into value. decodeSequence, decodeSet and decodeContextTag count only the
 * header, so callers step into the contents and parse the children in order. No state is kept
 * between calls.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.auth.db.AuthenticatorState;

public class Asn1Codec {
    public static final byte TAG_BOOLEAN = 1;
    public static final byte TAG_INTEGER = 2;
    public static final byte TAG_BIT_STRING = 3;
    public static final byte TAG_OCTET_STRING = 4;
    public static final byte TAG_NULL = 5;
    public static final byte TAG_OID = 6;
    public static final byte TAG_UTF8_STRING = 12;
    public static final byte TAG_PRINTABLE_STRING = 19;
    public static final byte TAG_IA5_STRING = 22;
    public static final byte TAG_UTC_TIME = 23;
    public static final byte TAG_GENERALIZED_TIME = 24;
    public static final byte TAG_SEQUENCE = 0x30;
    public static final byte TAG_SET = 0x31;
    public static final byte TAG_CONTEXT_CONSTRUCTED_0 = (byte) 0xA0;

    /**
     * Masks off sign extension so a byte reads as 0..255; for example, (byte) 0x81 gives 129
     * rather than -127.
     */
    public int toUnsigned(byte b) {
        return b & 0xFF;
    }

    private void checkRange(byte[] buffer, int offset, int length) throws ParseException {
        // A negative length is rejected first, and offset is then compared with buffer.length -
        // length rather than summed with it, so a huge declared length cannot overflow and still
        // fails here.
        if (length < 0 || offset < 0 || offset > buffer.length - length) {
            throw new ParseException(EncryptedKeyParser.decodeString(""));
        }
    }

    /**
     * Returns 0 when the two ranges match, otherwise the 1-based position of the first differing
     * byte; the caller must ensure both ranges lie inside their arrays.
     */
    public int compareRange(byte[] buf1, int offset1, byte[] buf2, int offset2, int length) {
        for (int i = 0; i < length; i++) {
            if (buf1[offset1 + i] != buf2[offset2 + i]) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Unequal lengths return the nonzero len1 - len2, equal lengths return the 1-based index of
     * the first difference, and 0 means the arrays are identical.
     */
    public int compareArrays(byte[] a1, byte[] a2) {
        int len1 = a1.length;
        int len2 = a2.length;

        if (len1 != len2) {
            return len1 - len2;
        }

        for (int i = 0; i < len1; i++) {
            if (a1[i] != a2[i]) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Builds only the length header, and length here is the header size: 200 gives {0x81, 0xC8}
     * with length 2, and 300 gives {0x82, 0x01, 0x2C} with length 3.
     */
    public TlvResult encodeLength(int length) {
        TlvResult tlv = new TlvResult();

        if (length < 128) {
            tlv.length = 1;
            tlv.value = new byte[1];
            tlv.value[0] = (byte) (length % 256);
        } else if (length >= 128 && length < 256) {
            tlv.length = 2;
            tlv.value = new byte[2];
            tlv.value[0] = (byte) 0x81;
            tlv.value[1] = (byte) (length % 256);
        } else {
            tlv.length = 3;
            tlv.value = new byte[3];
            tlv.value[0] = (byte) 0x82;
            tlv.value[1] = (byte) (length / 256);
            tlv.value[2] = (byte) (length % 256);
        }

        return tlv;
    }

    // Short form below 128, 0x81 followed by one length byte, otherwise two length bytes.
    public TlvResult decodeLength(byte[] buffer, int offset) {
        TlvResult tlv = new TlvResult();
        int start = offset;

        // Example: bytes 0x82 0x01 0x00 give length 256 with consumed 3, while a single 0x05 gives
        // length 5 with consumed 1.
        if (toUnsigned(buffer[offset]) < 128) {
            tlv.length = toUnsigned(buffer[offset]);
            offset++;
        } else {
            int lengthOfLength = toUnsigned(buffer[offset]);
            offset++;

            if (lengthOfLength == 0x81) {
                tlv.length = toUnsigned(buffer[offset]);
                offset++;
            } else {
                tlv.length = toUnsigned(buffer[offset]) * 256;
                offset++;
                tlv.length += toUnsigned(buffer[offset]);
                offset++;
            }
        }

        // consumed counts only the length bytes; callers add the tag byte themselves.
        tlv.consumed = offset - start;
        return tlv;
    }

    public byte[] wrapTlv(byte tag, byte[] content) {
        return buildTlv(tag, content, content.length);
    }

    /**
     * contentLength may be smaller than content.length, which wraps only a prefix of content; for
     * example, 200 bytes give tag, 0x81, 0xC8 and then the data from index 3.
     */
    public byte[] buildTlv(byte tag, byte[] content, int contentLength) {
        byte[] result;
        int headerLen;

        if (contentLength < 128) {
            result = new byte[contentLength + 2];
            result[0] = tag;
            result[1] = (byte) (contentLength % 256);
            headerLen = 2;
        } else if (contentLength >= 128 && contentLength < 256) {
            result = new byte[contentLength + 3];
            result[0] = tag;
            result[1] = (byte) 0x81;
            result[2] = (byte) (contentLength % 256);
            headerLen = 3;
        } else {
            result = new byte[contentLength + 4];
            result[0] = tag;
            result[1] = (byte) 0x82;
            result[2] = (byte) (contentLength / 256);
            result[3] = (byte) (contentLength % 256);
            headerLen = 4;
        }

        System.arraycopy(content, 0, result, headerLen, contentLength);
        return result;
    }

    public byte[] encodeOctetString(byte[] value) {
        return wrapTlv(TAG_OCTET_STRING, value);
    }

    /**
     * Example: 0x80 is 00 00 00 80, the loop stops at skip 3, and the high bit steps back to skip
     * 2, giving 02 02 00 80; 300 (0x012C) gives 02 02 01 2C, and a negative value keeps all four
     * bytes.
     */
    public byte[] encodeInteger(int value) {
        byte[] bytes = CryptoUtil.intToBytes(value);
        int skip = 0;

        // Zero yields an empty array rather than an INTEGER element; returning here also makes
        // sure the loop below breaks before skip reaches 4, so bytes[skip] stays in range.
        if (value == 0) {
            return new byte[0];
        }

        // Skip leading zero bytes of the big-endian value.
        for (skip = 0; skip < 4; skip++) {
            if (bytes[skip] != 0) {
                break;
            }
        }
        // A leading byte with its high bit set keeps one zero byte, so the value stays positive.
        if (skip > 0 && bytes[skip] < 0) {
            skip--;
        }

        byte[] result = new byte[2 + (4 - skip)];
        result[0] = TAG_INTEGER;
        result[1] = (byte) (4 - skip);
        System.arraycopy(bytes, skip, result, 2, 4 - skip);

        return result;
    }

    public byte[] encodeSequence(byte[] content) {
        return wrapTlv(TAG_SEQUENCE, content);
    }

    public byte[] encodeSet(byte[] content) {
        return wrapTlv(TAG_SET, content);
    }

    /**
     * The tag is context minus 96 taken as a byte, so context 0 gives 0xA0 and context 1 gives
     * 0xA1, the constructed context-specific form.
     */
    public byte[] encodeContextSpecific(byte[] content, byte context) {
        byte tag = (byte) (context - 96);
        return wrapTlv(tag, content);
    }

    /**
     * context + 128 gives 0x80 plus the number; for example, context 2 gives tag 0x82, the
     * primitive context-specific form.
     */
    public byte[] encodeContextConstructed(byte[] content, byte context) {
        byte tag = (byte) (context + 128);
        return wrapTlv(tag, content);
    }

    public TlvResult decodeBoolean(byte[] buffer, int offset) throws ParseException {
        TlvResult tlv = new TlvResult();
        int start = offset;

        if (buffer[offset++] != TAG_BOOLEAN) {
            throw new ParseException(AuthenticatorState.decode(""));
        }
        // The length byte must be exactly 1, any nonzero content byte counts as true, and consumed
        // is always 3.
        if (buffer[offset++] != 1) {
            throw new ParseException(EncryptedKeyParser.decodeString(""));
        }
        tlv.booleanValue = (buffer[offset++] != 0);

        tlv.consumed = offset - start;
        return tlv;
    }

    public TlvResult decodeInteger(byte[] buffer, int offset) throws ParseException {
        TlvResult tlv;
        int accumulated;
        int start = offset;

        if (buffer[offset++] != TAG_INTEGER) {
            throw new ParseException(EncryptedKeyParser.decodeString(""));
        }

        tlv = decodeLength(buffer, offset);
        offset += tlv.consumed;
        // A declared length that runs past the buffer is rejected before anything is copied.
        checkRange(buffer, offset, tlv.length);

        tlv.value = new byte[tlv.length];

        System.arraycopy(buffer, offset, tlv.value, 0, tlv.length);

        accumulated = 0;

        for (int shift = 1; shift <= tlv.length; shift++, offset++) {
            // Only the first content byte keeps its sign, so the sum is two's complement: FF 01
            // gives -256 + 1 = -255 and 00 FF gives 255, and offset moves past the content so
            // consumed covers the whole element.
            accumulated = ((shift == 1 ? buffer[offset] : buffer[offset] & 0xFF) << (tlv.length - shift) * 8);
            tlv.intValue += accumulated;
        }

        tlv.consumed = offset - start;

        return tlv;
    }

    public TlvResult decodeBitString(byte[] buffer, int offset) throws ParseException {
        TlvResult tlv;
        int start = offset;
        if (buffer[offset++] != TAG_BIT_STRING) {
            throw new ParseException(EncryptedKeyParser.decodeString(""));
        }

        tlv = decodeLength(buffer, offset);
        offset += tlv.consumed;

        // The first content byte is the count of unused trailing bits; it is stored and taken off
        // length, so value holds only the bit bytes, and a bit string with zero length reaches
        // checkRange with length -1 and throws.
        tlv.unusedBits = buffer[offset++];
        tlv.length--;
        checkRange(buffer, offset, tlv.length);

        tlv.value = new byte[tlv.length];
        System.arraycopy(buffer, offset, tlv.value, 0, tlv.length);
        offset += tlv.length;

        tlv.consumed = offset - start;

        return tlv;
    }

    public TlvResult decodeOctetString(byte[] buffer, int offset) throws ParseException {
        TlvResult tlv;
        int start = offset;
        if (buffer[offset++] != TAG_OCTET_STRING) {
            throw new ParseException(AuthenticatorState.decode(""));
        }
        tlv = decodeLength(buffer, offset);
        offset += tlv.consumed;
        checkRange(buffer, offset, tlv.length);

        tlv.value = new byte[tlv.length];

        System.arraycopy(buffer, offset, tlv.value, 0, tlv.length);
        offset += tlv.length;

        tlv.consumed = offset - start;

        return tlv;
    }

    public TlvResult decodeOid(byte[] buffer, int offset) throws ParseException {
        TlvResult tlv;
        int start = offset;

        if (buffer[offset++] != TAG_OID) {
            throw new ParseException(EncryptedKeyParser.decodeString(""));
        }
        tlv = decodeLength(buffer, offset);
        offset += tlv.consumed;
        checkRange(buffer, offset, tlv.length);

        tlv.value = new byte[tlv.length];

        System.arraycopy(buffer, offset, tlv.value, 0, tlv.length);
        offset += tlv.length;
        tlv.consumed = offset - start;

        return tlv;
    }

    public TlvResult decodeIa5String(byte[] buffer, int offset) throws ParseException {
        TlvResult tlv;
        int start = offset;
        if (buffer[offset++] != TAG_IA5_STRING) {
            throw new ParseException(EncryptedKeyParser.decodeString(""));
        }
        tlv = decodeLength(buffer, offset);
        offset += tlv.consumed;
        checkRange(buffer, offset, tlv.length);

        tlv.value = new byte[tlv.length];

        System.arraycopy(buffer, offset, tlv.value, 0, tlv.length);
        offset += tlv.length;

        tlv.consumed = offset - start;

        return tlv;
    }

    public TlvResult decodeSequence(byte[] buffer, int offset) throws ParseException {
        TlvResult tlv;
        if (buffer[offset++] != TAG_SEQUENCE) {
            throw new ParseException(AuthenticatorState.decode(""));
        }

        tlv = decodeLength(buffer, offset);
        // Adding one for the tag makes offset + consumed point at the first child, while length
        // gives the span the children fill; decodeSet works the same way.
        tlv.consumed++;
        return tlv;
    }

    public TlvResult decodeSet(byte[] buffer, int offset) throws ParseException {
        TlvResult tlv;
        if (buffer[offset++] != TAG_SET) {
            throw new ParseException(AuthenticatorState.decode(""));
        }

        tlv = decodeLength(buffer, offset);
        tlv.consumed++;
        return tlv;
    }

    public TlvResult decodeContextTag(byte[] buffer, int offset) throws ParseException {
        TlvResult tlv;
        int tag = buffer[offset++] & 0xFF;

        // The top two bits must be 10, the context-specific class, so only tag bytes 0x80 to 0xBF
        // pass.
        if (tag >>> 6 != 0x02) {
            throw new ParseException(AuthenticatorState.decode(""));
        }

        // Primitive context tags start at 0x80, constructed ones at 0xA0.
        if (tag >>> 5 == 0x04) {
            tag = tag - 128;
        } else {
            tag = tag - 160;
        }

        tlv = decodeLength(buffer, offset);
        tlv.consumed++;

        // Example: 0xA3 is constructed, so 0xA3 - 160 gives tagNumber 3, while 0x81 gives 1;
        // consumed covers only the header, as in decodeSequence.
        tlv.tagNumber = tag;
        return tlv;
    }
}
