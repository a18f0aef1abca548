/*
 * Validates and decodes a binary tag-length-value record into an AuthenticatorRecord. parse checks
 * the outer tag 15874 and then walks its children through parseNestedRecord. That method sends
 * each tag to a handler or skips it, and the 15876 container calls back into it for its own
 * children. Every element has a 4-byte header (2-byte tag, length at bytes 2-3), and each handler
 * returns header plus value length so the caller can advance. A seenTags map, reset at the start
 * of each parse, rejects repeated tags and then confirms that every required tag appeared, before
 * a final check ties the flags byte to whether an attestation is present.
 */
package com.priretec.fido.tlv;

import com.priretec.fido.uaf.auth.common.Tags;
import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.ByteReader;
import com.dalleria.oms.auth.utility.crypto.XORConverter;

import java.util.Hashtable;

/**
 * Keeps per-parse state in seenTags, and each parse call replaces that map, so one instance runs
 * one parse at a time.
 */
public class TlvParser {
    // Tracks which tags have already been parsed, to reject duplicates and detect missing ones
    private Hashtable<Short, Boolean> seenTags;

    public AuthenticatorRecord parse(byte[] record) throws TlvException {
        AuthenticatorRecord authenticatorRecord = new AuthenticatorRecord();
        short nRecordLength;
        int nBytesRead = 0;
        // A record shorter than one header, or whose first two bytes are not tag 15874, is
        // rejected before any state is set up.
        if (record.length < 4 || ByteReader.readShort(record, 0) != 15874) {
            throw new TlvException(StringDecoder.unscramble(""));
        }
        // Must run before any handler, because every handler calls booleanValue on a map entry
        // that exists only after this reset.
        initSeenTags();
        nRecordLength = readTlvLength(record, 0);
        int nOffset = 4;
        do {
            // Children here get parent 15874, so only 15876 and 11782 are accepted at this level;
            // leaf tags such as 11787 throw unless they sit inside 15876.
            int nRead = parseNestedRecord(authenticatorRecord, record, nOffset, (short) 15874);
            nBytesRead += nRead;
            nOffset += nRead;
        } while (nBytesRead < nRecordLength);
        // If the last child runs past the declared length, the totals differ and parsing fails;
        // for example, declared 20 with children of 13 and 12 bytes gives 25.
        if (nBytesRead != nRecordLength) {
            throw new TlvException(XORConverter.unscramble(""));
        }
        try {
            checkRequiredTags();
            // Flags 1 forbids an attestation and flags 2 requires one; for example, flags 2 with
            // no attestation makes the else-if condition false and reaches the throw, while any
            // other flags value is returned as is.
            if (authenticatorRecord.getFlags() == 1 && authenticatorRecord.getAttestation() != null) {
                throw new TlvException(StringDecoder.unscramble(""));
            } else if (authenticatorRecord.getFlags() != 2 || authenticatorRecord.getAttestation() != null) {
                return authenticatorRecord;
            } else {
                throw new TlvException(XORConverter.unscramble(""));
            }
        } catch (TlvException e) {
            throw e;
        }
    }

    /**
     * Reads the tag at offset and returns the full byte size of that element, header included, so
     * callers can step to the next sibling.
     */
    private int parseNestedRecord(AuthenticatorRecord authenticatorRecord, byte[] record, int offset, short parentTag) throws TlvException {
        if (offset < 0 || record.length - offset < 4) {
            throw new TlvException(XORConverter.unscramble(""));
        }
        short tlvTag = ByteReader.readShort(record, offset);
        int tlvLength;
        // Tags.isConstructed picks the branch: non-constructed tags go to a per-tag handler, and
        // constructed ones are the container or are rejected or skipped.
        if (!Tags.isConstructed(tlvTag)) {
            switch (tlvTag) {
                case (short) 11782:
                    return parseExtensionData(authenticatorRecord, record, offset, parentTag);
                case (short) 11785:
                    return parseNonce(authenticatorRecord, record, offset, parentTag);
                case (short) 11786:
                    return parsePublicKeyData(authenticatorRecord, record, offset, parentTag);
                case (short) 11787:
                    return parseAuthenticatorId(authenticatorRecord, record, offset, parentTag);
                case (short) 11789:
                    return parseCounter(authenticatorRecord, record, offset, parentTag);
                case (short) 11790:
                    return parseAlgorithmFlagsVersion(authenticatorRecord, record, offset, parentTag);
                case (short) 11791:
                    return parseKeyHandle(authenticatorRecord, record, offset, parentTag);
                case (short) 11792:
                    return parseAttestation(authenticatorRecord, record, offset, parentTag);
                default:
                    // An unlisted non-constructed tag is skipped by its length, unless
                    // skipUnknownTag finds it critical.
                    return skipUnknownTag(tlvTag, readTlvLength(record, offset));
            }
        } else if (tlvTag == (short) 15876) {
            return parseRecordContainer(authenticatorRecord, record, offset, parentTag);
        } else {
            if (tlvTag == (short) 15889) {
                // Tag 15889 is rejected wherever it appears, at either nesting level.
                throw new TlvException(XORConverter.unscramble(""));
            } else if (tlvTag != (short) 15890) {
                return skipUnknownTag(tlvTag, readTlvLength(record, offset));
            } else {
                // Tag 15890 is skipped by its length without the critical check that other unknown
                // constructed tags get.
                tlvLength = readTlvLength(record, offset);
                return tlvLength + 4;
            }
        }
    }

    /**
     * Starts all nine tracked tags as unseen. 11792 is tracked so that duplicates are caught, but
     * checkRequiredTags does not require it.
     */
    private void initSeenTags() {
        this.seenTags = new Hashtable();
        this.seenTags.put(Short.valueOf((short) 15876), Boolean.valueOf(false));
        this.seenTags.put(Short.valueOf((short) 11787), Boolean.valueOf(false));
        this.seenTags.put(Short.valueOf((short) 11790), Boolean.valueOf(false));
        this.seenTags.put(Short.valueOf((short) 11791), Boolean.valueOf(false));
        this.seenTags.put(Short.valueOf((short) 11786), Boolean.valueOf(false));
        this.seenTags.put(Short.valueOf((short) 11785), Boolean.valueOf(false));
        this.seenTags.put(Short.valueOf((short) 11792), Boolean.valueOf(false));
        this.seenTags.put(Short.valueOf((short) 11789), Boolean.valueOf(false));
        this.seenTags.put(Short.valueOf((short) 11782), Boolean.valueOf(false));
    }

    /**
     * Checks tags in a fixed order, so the first missing one decides which exception is thrown.
     * 11792 is not checked here; whether an attestation must be present depends only on the flags
     * rule in parse.
     */
    private void checkRequiredTags() throws TlvException {
        if (!this.seenTags.get(Short.valueOf((short) 15876)).booleanValue()) {
            throw new TlvException(StringDecoder.unscramble(""));
        } else if (!this.seenTags.get(Short.valueOf((short) 11787)).booleanValue()) {
            throw new TlvException(XORConverter.unscramble(""));
        } else if (!this.seenTags.get(Short.valueOf((short) 11790)).booleanValue()) {
            throw new TlvException(StringDecoder.unscramble(""));
        } else if (!this.seenTags.get(Short.valueOf((short) 11791)).booleanValue()) {
            throw new TlvException(XORConverter.unscramble(""));
        } else if (!this.seenTags.get(Short.valueOf((short) 11786)).booleanValue()) {
            throw new TlvException(StringDecoder.unscramble(""));
        } else if (!this.seenTags.get(Short.valueOf((short) 11785)).booleanValue()) {
            throw new TlvException(XORConverter.unscramble(""));
        } else if (!this.seenTags.get(Short.valueOf((short) 11789)).booleanValue()) {
            throw new TlvException(StringDecoder.unscramble(""));
        } else if (!this.seenTags.get(Short.valueOf((short) 11782)).booleanValue()) {
            throw new TlvException(XORConverter.unscramble(""));
        }
    }

    private int parseRecordContainer(AuthenticatorRecord authenticatorRecord, byte[] record, int offset, short parentTag) throws TlvException {
        int tlvLength;
        // A second 15876 is rejected; the first is marked seen only after its children succeed, at
        // the end of this method.
        if (this.seenTags.get(Short.valueOf((short) 15876)).booleanValue()) {
            throw new TlvException(XORConverter.unscramble(""));
        } else if (parentTag != (short) 15874) {
            throw new TlvException(StringDecoder.unscramble(""));
        } else {
            tlvLength = readTlvLength(record, offset);
            int nOffset = offset + 4;
            int nBytesRead = 0;
            do {
                // Children are parsed with parent 15876, which the leaf handlers other than
                // parseExtensionData require.
                int nRead = parseNestedRecord(authenticatorRecord, record, nOffset, (short) 15876);
                nBytesRead += nRead;
                nOffset += nRead;
            } while (nBytesRead < tlvLength);
            if (nBytesRead != tlvLength) {
                throw new TlvException(XORConverter.unscramble(""));
            }
            this.seenTags.put(Short.valueOf((short) 15876), Boolean.valueOf(true));
            tlvLength += 4;
            // raw holds the whole container including its header; for example, tlvLength 40 stores
            // 44 bytes starting at offset.
            authenticatorRecord.setRaw(ByteReader.readBytes(record, offset, tlvLength));
            return tlvLength;
        }
    }

    /**
     * Accepts only a 9-byte value, so a valid element always occupies 13 bytes.
     */
    private int parseAuthenticatorId(AuthenticatorRecord authenticatorRecord, byte[] record, int offset, short parentTag) throws TlvException {
        if (this.seenTags.get(Short.valueOf((short) 11787)).booleanValue()) {
            throw new TlvException(StringDecoder.unscramble(""));
        } else if (parentTag != (short) 15876) {
            throw new TlvException(XORConverter.unscramble(""));
        } else {
            int nLength = readTlvLength(record, offset);
            // Any other length fails even if the bytes are present, for example 8 or 10.
            if (nLength != 9) {
                throw new TlvException(StringDecoder.unscramble(""));
            }
            authenticatorRecord.setAuthenticatorId(ByteReader.readBytes(record, offset + 4, nLength));
            this.seenTags.put(Short.valueOf((short) 11787), Boolean.valueOf(true));
            return nLength + 4;
        }
    }

    /**
     * Expects exactly 5 value bytes: a word read at value offset 0, the flags byte at 2, and a
     * word read at 3.
     */
    private int parseAlgorithmFlagsVersion(AuthenticatorRecord authenticatorRecord, byte[] record, int offset, short parentTag) throws TlvException {
        if (this.seenTags.get(Short.valueOf((short) 11790)).booleanValue()) {
            throw new TlvException(StringDecoder.unscramble(""));
        } else if (parentTag != (short) 15876) {
            throw new TlvException(XORConverter.unscramble(""));
        } else {
            int nLength = readTlvLength(record, offset);
            if (nLength != 5) {
                throw new TlvException(StringDecoder.unscramble(""));
            }
            int nIndex = offset + 4;
            // The algorithm is read from value offset 3, past the flags byte, so it covers the
            // last two of the five bytes.
            authenticatorRecord.setAlgorithm(Short.valueOf(ByteReader.readWord(record, nIndex + 3)));
            authenticatorRecord.setFlags(Byte.valueOf(record[nIndex + 2]));
            authenticatorRecord.setVersion(Short.valueOf(ByteReader.readWord(record, nIndex)));
            this.seenTags.put(Short.valueOf((short) 11790), Boolean.valueOf(true));
            return nLength + 4;
        }
    }

    /**
     * The key handle may have any length that readTlvLength accepts, including zero.
     */
    private int parseKeyHandle(AuthenticatorRecord authenticatorRecord, byte[] record, int offset, short parentTag) throws TlvException {
        if (this.seenTags.get(Short.valueOf((short) 11791)).booleanValue()) {
            throw new TlvException(StringDecoder.unscramble(""));
        } else if (parentTag != (short) 15876) {
            throw new TlvException(XORConverter.unscramble(""));
        } else {
            short nLength = readTlvLength(record, offset);
            authenticatorRecord.setKeyHandle(ByteReader.readBytes(record, offset + 4, nLength));
            this.seenTags.put(Short.valueOf((short) 11791), Boolean.valueOf(true));
            return nLength + 4;
        }
    }

    /**
     * Like the key handle, the public key data length is bounded only by the remaining bytes of
     * the record.
     */
    private int parsePublicKeyData(AuthenticatorRecord authenticatorRecord, byte[] record, int offset, short parentTag) throws TlvException {
        if (this.seenTags.get(Short.valueOf((short) 11786)).booleanValue()) {
            throw new TlvException(StringDecoder.unscramble(""));
        } else if (parentTag != (short) 15876) {
            throw new TlvException(XORConverter.unscramble(""));
        } else {
            short nLength = readTlvLength(record, offset);
            authenticatorRecord.setPublicKeyData(ByteReader.readBytes(record, offset + 4, nLength));
            this.seenTags.put(Short.valueOf((short) 11786), Boolean.valueOf(true));
            return nLength + 4;
        }
    }

    /**
     * A repeated nonce or one outside the 15876 container throws; otherwise its bytes are copied
     * with no length rule.
     */
    private int parseNonce(AuthenticatorRecord authenticatorRecord, byte[] record, int offset, short parentTag) throws TlvException {
        if (this.seenTags.get(Short.valueOf((short) 11785)).booleanValue()) {
            throw new TlvException(StringDecoder.unscramble(""));
        } else if (parentTag != (short) 15876) {
            throw new TlvException(XORConverter.unscramble(""));
        } else {
            short nLength = readTlvLength(record, offset);
            authenticatorRecord.setNonce(ByteReader.readBytes(record, offset + 4, nLength));
            this.seenTags.put(Short.valueOf((short) 11785), Boolean.valueOf(true));
            return nLength + 4;
        }
    }

    /**
     * Copies the attestation bytes with no length rule; parse later checks their presence against
     * the flags byte.
     */
    private int parseAttestation(AuthenticatorRecord authenticatorRecord, byte[] record, int offset, short parentTag) throws TlvException {
        if (this.seenTags.get(Short.valueOf((short) 11792)).booleanValue()) {
            throw new TlvException(XORConverter.unscramble(""));
        } else if (parentTag != (short) 15876) {
            throw new TlvException(StringDecoder.unscramble(""));
        } else {
            short nLength = readTlvLength(record, offset);
            authenticatorRecord.setAttestation(ByteReader.readBytes(record, offset + 4, nLength));
            this.seenTags.put(Short.valueOf((short) 11792), Boolean.valueOf(true));
            return nLength + 4;
        }
    }

    /**
     * The counter must be exactly 4 bytes and is read as an int, so a valid element is 8 bytes
     * long.
     */
    private int parseCounter(AuthenticatorRecord authenticatorRecord, byte[] record, int offset, short parentTag) throws TlvException {
        if (this.seenTags.get(Short.valueOf((short) 11789)).booleanValue()) {
            throw new TlvException(StringDecoder.unscramble(""));
        } else if (parentTag != (short) 15876) {
            throw new TlvException(XORConverter.unscramble(""));
        } else {
            short nLength = readTlvLength(record, offset);
            if (nLength != (short) 4) {
                throw new TlvException(StringDecoder.unscramble(""));
            }
            authenticatorRecord.setCounter(Integer.valueOf(ByteReader.readInt(record, offset + 4)));
            this.seenTags.put(Short.valueOf((short) 11789), Boolean.valueOf(true));
            return nLength + 4;
        }
    }

    /**
     * Unlike the other leaf handlers, extension data must be a direct child of 15874 and not of
     * the container, and checkRequiredTags requires it.
     */
    private int parseExtensionData(AuthenticatorRecord authenticatorRecord, byte[] record, int offset, short parentTag) throws TlvException {
        if (this.seenTags.get(Short.valueOf((short) 11782)).booleanValue()) {
            throw new TlvException(XORConverter.unscramble(""));
        } else if (parentTag != (short) 15874) {
            throw new TlvException(StringDecoder.unscramble(""));
        } else {
            short nLength = readTlvLength(record, offset);
            authenticatorRecord.setExtensionData(ByteReader.readBytes(record, offset + 4, nLength));
            this.seenTags.put(Short.valueOf((short) 11782), Boolean.valueOf(true));
            return nLength + 4;
        }
    }

    /**
     * Returns the value length of the element at offset after checking that both the header and
     * the value fit inside record.
     */
    private short readTlvLength(byte[] record, int offset) throws TlvException {
        if (offset < 0 || record.length - offset < 4) {
            throw new TlvException(XORConverter.unscramble(""));
        }
        short length = ByteReader.readLength(record, offset + 2);
        // A negative short is rejected, as is a length that overruns the array; for example, with
        // record.length 20 and offset 4 the largest length allowed is 12.
        if (length < 0 || length > record.length - offset - 4) {
            throw new TlvException(XORConverter.unscramble(""));
        }
        return length;
    }

    /**
     * Decides whether an unrecognised tag may be skipped: critical tags stop the parse with the
     * tag number in the message, and others are passed over.
     */
    private int skipUnknownTag(short tag, short length) throws TlvException {
        if (Tags.isCritical(tag)) {
            throw new TlvException(new StringBuilder()
                    .insert(0, XORConverter.unscramble("")).append(tag)
                    .append(StringDecoder.unscramble("")).toString());
        }
        // Returns header plus value so the caller moves past the whole unknown element.
        return length + 4;
    }

    // Decodes from the last character backwards, XOR-ing with 0x2d and 0x3e alternately
    public static String xorDecode(String enStr) {
        // Walks pairs from the end; for length 4, indexes 3 and 1 use 0x2d and indexes 2 and 0 use
        // 0x3e, while for length 3 index 0 also gets 0x2d because the break ends the loop on the
        // unpaired first character.
        int length = enStr.length();
        char[] strConvertByte = new char[length];
        int index = length - 1;
        while (index >= 0) {
            char current = enStr.charAt(index);
            int next = index - 1;
            strConvertByte[index] = (char) (current ^ 0x2d);
            if (next < 0) {
                break;
            }
            index = next - 1;
            strConvertByte[next] = (char) (enStr.charAt(next) ^ 0x3e);
        }
        return new String(strConvertByte);
    }
}
