/*
 * Walks a DER structure with Asn1Codec and keeps three byte values: an OID from each outer
 * element, an OID from each inner entry, and the content of an IA5String. Every read method
 * returns the bytes it consumed, which the caller adds to its position. The loops keep reading
 * until the header plus the declared content length has been covered. The fields are overwritten
 * per element, so the last one read wins, and the constructor parses from offset 0 and stores the
 * total consumed.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.AppLabels;
import com.dalleria.oms.auth.db.KeyInfoReader;

public class KeyInfo {

    byte[] firstField = null;
    byte[] secondField = null;
    byte[] ia5Field = null;

    public Asn1Codec asn1;

    int totalLength;

    public KeyInfo(byte[] encoded) throws ParseException {
        asn1 = new Asn1Codec();
        totalLength = readSequenceLength(encoded, 0);
    }

    public int readSequenceLength(byte[] bytes, int offset) throws ParseException {
        TlvResult seqHeader = asn1.decodeSequence(bytes, offset);
        int sequenceLen = seqHeader.length;

        int pos = offset;
        pos += seqHeader.consumed;
        pos += readNestedLength(bytes, pos);

        // The loop also stops if pos turns negative, and that case is reported as a
        // CryptoException.
        while (pos >= 0) {
            if (pos - offset >= seqHeader.consumed + sequenceLen) {
                break;
            }
            pos += readNestedLength(bytes, pos);
        }
        if (pos < 0) {
            throw new CryptoException(KeyInfoReader.xorDecode(""));
        }
        return pos - offset;
    }

    public int readNestedLength(byte[] bytes, int offset) throws ParseException {
        TlvResult seqHeader = asn1.decodeSequence(bytes, offset);
        int sequenceLen = seqHeader.length;

        int pos = offset;
        pos += seqHeader.consumed;
        pos += readFirstField(bytes, pos);

        // An element that holds only its OID ends here, with no inner sequence read.
        if (pos - offset >= seqHeader.consumed + sequenceLen) {
            return pos - offset;
        }
        seqHeader = asn1.decodeSequence(bytes, pos);
        pos += seqHeader.consumed;

        pos += readEntryLength(bytes, pos);
        while (pos >= 0) {
            if ((pos - offset) >= seqHeader.consumed + sequenceLen) {
                break;
            }
            pos += readEntryLength(bytes, pos);
        }
        if (pos < 0) {
            throw new CryptoException(KeyInfoReader.xorDecode(""));
        }

        return pos - offset;
    }

    public int readFirstField(byte[] bytes, int offset) throws ParseException {
        TlvResult tlv = asn1.decodeOid(bytes, offset);
        firstField = new byte[tlv.length];
        System.arraycopy(tlv.value, 0, firstField, 0, tlv.length);
        return tlv.consumed;
    }

    /**
     * Each entry is a sequence holding an OID followed by either an IA5String or a nested
     * sequence.
     */
    public int readEntryLength(byte[] bytes, int offset) throws ParseException {
        TlvResult seqHeader = asn1.decodeSequence(bytes, offset);

        int pos = offset;
        pos += seqHeader.consumed;

        pos += readSecondField(bytes, pos);

        pos += readTaggedLength(bytes, pos);

        return pos - offset;
    }

    public int readSecondField(byte[] bytes, int offset) throws ParseException {
        TlvResult tlv = asn1.decodeOid(bytes, offset);
        secondField = new byte[tlv.length];
        System.arraycopy(tlv.value, 0, secondField, 0, tlv.length);
        return tlv.consumed;
    }

    /**
     * Tag 22, an IA5String, is copied into ia5Field. Tag 48, a SEQUENCE, is skipped whole by
     * header plus length, so one with a 2-byte header and length 10 advances 12 bytes. Any other
     * tag throws.
     */
    public int readTaggedLength(byte[] bytes, int offset) throws ParseException {
        int pos = offset;
        int tag = asn1.toUnsigned(bytes[pos]);
        switch (tag) {
            case 22:
                TlvResult tlv = asn1.decodeIa5String(bytes, offset);
                ia5Field = new byte[tlv.length];
                System.arraycopy(tlv.value, 0, ia5Field, 0, tlv.length);
                pos += tlv.consumed;
                break;
            case 48:
                TlvResult seqHeader = asn1.decodeSequence(bytes, offset);
                pos += seqHeader.consumed;
                pos += seqHeader.length;
                break;
            default:
                throw new CryptoException(AppLabels.decode(""));
        }

        return pos - offset;
    }
}
