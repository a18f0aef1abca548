/*
 * Decodes a byte array of nested tag-length-value elements into a KeyRegistrationRecord, where
 * each element starts with a four-byte header holding a two-byte tag and then a length. parse
 * checks the outer 15873 header and walks its children through parseElement, which dispatches on
 * the tag to a handler. The handlers for 15875, 15879 and 15880 call parseElement again for their
 * own children and pass their own tag as the parent. Each handler returns the bytes it consumed,
 * header included, and its caller advances by that amount. The seenTags map is reset at the start
 * of each parse and records which tags were handled, so duplicates and missing mandatory elements
 * are rejected.
 */
package com.priretec.fido.tlv;

import com.priretec.fido.uaf.auth.common.Tags;
import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.ByteReader;
import com.dalleria.oms.auth.utility.crypto.EncryptedKeyParser;
import com.dalleria.oms.auth.utility.crypto.StringCipher;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Parses a TLV-encoded record into a {@link KeyRegistrationRecord}.
 * Every known tag may occur at most once and only inside its expected parent tag.
 */
public class TlvParser2 {
    /**
     * Maps each tracked tag to whether it has been handled in the current parse. Every handler
     * reads it with get(...).booleanValue(), so a tag absent from the map would fail with a
     * NullPointerException, and initTagMap must run before any handler.
     */
    private Hashtable<Short, Boolean> seenTags;

    public KeyRegistrationRecord parse(byte[] input) throws TlvException {
        KeyRegistrationRecord output = new KeyRegistrationRecord();
        int length = 0;
        // The length check comes first so that reading the tag at offset 0 cannot run past the
        // array; any other outer tag rejects the input.
        if (input.length < 4 || ByteReader.readTag(input, 0) != 15873) {
            throw new TlvException(StringCipher.decrypt(""));
        }
        // A fresh map per call lets one parser instance be reused across inputs without flags
        // carrying over.
        initTagMap();
        // This also ensures that the declared outer length fits in the input after its four header
        // bytes.
        int totalLength = readCheckedLength(input, 0);
        int pointer = 4;
        // The body runs at least once, so with a declared length of zero it still reads an element
        // at offset 4 and throws when fewer than four bytes remain there.
        do {
            int pl = parseElement(output, input, pointer, (short) 15873);
            length += pl;
            pointer += pl;
        } while (length < totalLength);
        // Child lengths are bounded only by the end of the array, not by the outer element, so the
        // sum can overshoot. For example, a declared length of 10 holding children of 6 and 6
        // bytes ends at 12 and is rejected here.
        if (length != totalLength) {
            throw new TlvException(EncryptedKeyParser.decodeString(""));
        }
        try {
            // Runs only after the whole structure has been consumed, because it judges presence
            // from the flags the handlers set.
            validate();
            return output;
        } catch (TlvException e) {
            throw e;
        }
    }

    private int parseElement(KeyRegistrationRecord output, byte[] content, int pointer, short outerTag) throws TlvException {
        // Reading the checked length before the tag ensures the four header bytes exist, so
        // readTag stays inside the array.
        short elementLength = readCheckedLength(content, pointer);
        short tag = ByteReader.readTag(content, pointer);
        // Constructed tags 15875, 15879 and 15880 recurse, and 15889 is always rejected. 15890 is
        // stepped over by its length plus header without the critical check, and any other
        // constructed tag falls out of the switch to skipElement below.
        if (Tags.isConstructedTag(tag)) {
            switch (tag) {
                case 15875:
                    return parseKrd(output, content, pointer, outerTag);
                case 15879:
                    return parseFullAttestation(output, content, pointer, outerTag);
                case 15880:
                    return parseSurrogateAttestation(output, content, pointer, outerTag);
                case 15889:
                    throw new TlvException(StringCipher.decrypt(""));
                case 15890:
                    return elementLength + 4;
            }
        } else {
            // Primitive tags go to their handler; unknown ones go to skipElement, which throws
            // only for critical tags.
            switch (tag) {
                case 11781:
                    return parseAttestationCerts(output, content, pointer, outerTag);
                case 11782:
                    return parseSignature(output, content, pointer, outerTag);
                case 11785:
                    return parseKeyId(output, content, pointer, outerTag);
                case 11786:
                    return parseFinalChallenge(output, content, pointer, outerTag);
                case 11787:
                    return parseAaid(output, content, pointer, outerTag);
                case 11788:
                    return parsePublicKey(output, content, pointer, outerTag);
                case 11789:
                    return parseCounters(output, content, pointer, outerTag);
                case 11790:
                    return parseAssertionInfo(output, content, pointer, outerTag);
                default:
                    return skipElement(tag, elementLength);
            }
        }
        return skipElement(tag, elementLength);
    }

    private int parseAaid(KeyRegistrationRecord output, byte[] content, int pointer, short outerTag) throws TlvException {
        short innerTag = 11787;
        // Each primitive handler checks, in this order, that its tag was not handled before and
        // that its parent is the expected container, before it reads any value bytes.
        if (this.seenTags.get(Short.valueOf(innerTag)).booleanValue()) {
            throw new TlvException(EncryptedKeyParser.decodeString(""));
        } else if (outerTag != 15875) {
            throw new TlvException(StringCipher.decrypt(""));
        } else {
            int length = readCheckedLength(content, pointer);
            // The value must be exactly 9 bytes, so a valid element consumes 13 bytes including
            // the header.
            if (length != 9) {
                throw new TlvException(EncryptedKeyParser.decodeString(""));
            }
            output.setAaid(ByteReader.readBytes(content, pointer + 4, length));
            this.seenTags.put(Short.valueOf(innerTag), Boolean.valueOf(true));
            return length + 4;
        }
    }

    private int parseAssertionInfo(KeyRegistrationRecord output, byte[] content, int pointer, short outerTag) throws TlvException {
        short innerTag = 11790;
        if (this.seenTags.get(Short.valueOf(innerTag)).booleanValue()) {
            throw new TlvException(EncryptedKeyParser.decodeString(""));
        } else if (outerTag != 15875) {
            throw new TlvException(StringCipher.decrypt(""));
        } else {
            int length = readCheckedLength(content, pointer);
            // The 7 value bytes are laid out as a short at offset 0, one byte at 2, a short at 3
            // and a short at 5, which is 2 + 1 + 2 + 2 = 7.
            if (length != 7) {
                throw new TlvException(EncryptedKeyParser.decodeString(""));
            }
            // From here pointer addresses the value rather than the header, so the offsets below
            // are relative to the value start.
            pointer += 4;
            output.setProtocolVersion(Short.valueOf(ByteReader.readShort(content, pointer)));
            output.setFlags(Byte.valueOf(content[pointer + 2]));
            output.setUserVerification(Short.valueOf(ByteReader.readShort(content, pointer + 3)));
            output.setAuthAlgorithm(Short.valueOf(ByteReader.readShort(content, pointer + 5)));
            this.seenTags.put(Short.valueOf(innerTag), Boolean.valueOf(true));
            return length + 4;
        }
    }

    private int parseFullAttestation(KeyRegistrationRecord output, byte[] content, int pointer, short outerTag) throws TlvException {
        // 15879 and 15880 exclude each other, and either may appear only once and only directly
        // under the outer 15873 element.
        if (this.seenTags.get((short) 15880).booleanValue()) {
            throw new TlvException(StringCipher.decrypt(""));
        } else if (this.seenTags.get((short) 15879).booleanValue()) {
            throw new TlvException(EncryptedKeyParser.decodeString(""));
        } else if (outerTag != 15873) {
            throw new TlvException(StringCipher.decrypt(""));
        } else {
            int length = readCheckedLength(content, pointer);
            int totalLength = 0;
            pointer += 4;
            do {
                // Children are parsed with 15879 as their parent, which is what lets
                // parseAttestationCerts and parseSignature accept them.
                int pl = parseElement(output, content, pointer, (short) 15879);
                totalLength += pl;
                pointer += pl;
            } while (totalLength < length);
            // An overshoot past the declared length is possible because children are bounded only
            // by the array end; it falls through to the throw below.
            if (totalLength == length) {
                // The flag records which of the two containers was present, and
                // parseSurrogateAttestation sets it to false.
                output.setExtended(true);
                this.seenTags.put((short) 15879, Boolean.valueOf(true));
                return length + 4;
            }
            throw new TlvException(EncryptedKeyParser.decodeString(""));
        }
    }

    private int parseSurrogateAttestation(KeyRegistrationRecord output, byte[] content, int pointer, short outerTag) throws TlvException {
        // The same exclusivity and placement rules as parseFullAttestation apply, with the two
        // checks mirrored.
        if (this.seenTags.get((short) 15879).booleanValue()) {
            throw new TlvException(EncryptedKeyParser.decodeString(""));
        } else if (this.seenTags.get((short) 15880).booleanValue()) {
            throw new TlvException(StringCipher.decrypt(""));
        } else if (outerTag != 15873) {
            throw new TlvException(EncryptedKeyParser.decodeString(""));
        } else {
            int length = readCheckedLength(content, pointer);
            pointer += 4;
            int totalLength = 0;
            do {
                // Children get 15880 as their parent, so parseSignature is accepted here but
                // parseAttestationCerts throws.
                int pl = parseElement(output, content, pointer, (short) 15880);
                totalLength += pl;
                pointer += pl;
            } while (totalLength < length);
            if (totalLength == length) {
                output.setExtended(false);
                this.seenTags.put((short) 15880, Boolean.valueOf(true));
                return length + 4;
            }
            throw new TlvException(StringCipher.decrypt(""));
        }
    }

    // Collects consecutive elements with the same tag into one array
    private int parseAttestationCerts(KeyRegistrationRecord output, byte[] content, int pointer, short outerTag) throws TlvException {
        // Valid only under 15879. Because the whole run is handled in one call and the tag is then
        // marked, a second run later in the container is rejected as a duplicate.
        short innerTag = 11781;
        if (this.seenTags.get(Short.valueOf(innerTag)).booleanValue()) {
            throw new TlvException(StringCipher.decrypt(""));
        } else if (outerTag != 15879) {
            throw new TlvException(EncryptedKeyParser.decodeString(""));
        } else {
            List<byte[]> bytes = new ArrayList<>();
            int count = 0;
            int totalLength = 0;
            do {
                int length = readCheckedLength(content, pointer);
                byte[] value = ByteReader.readBytes(content, pointer + 4, length);
                count++;
                bytes.add(value);
                int pl = length + 4;
                totalLength += pl;
                pointer += pl;
                // Stops when fewer than four bytes remain, so the next readTag stays in bounds.
                // The run is not limited to the parent container, and the parent's length
                // comparison catches any overrun.
                if (content.length - pointer < 4) {
                    break;
                }
            } while (ByteReader.readTag(content, pointer) == 11781);
            byte[][] targetArray = new byte[count][];
            bytes.toArray(targetArray);
            // The collected arrays are stored with setExtensions in input order.
            output.setExtensions(targetArray);
            this.seenTags.put(Short.valueOf(innerTag), Boolean.valueOf(true));
            return totalLength;
        }
    }

    private int parseCounters(KeyRegistrationRecord output, byte[] content, int pointer, short outerTag) throws TlvException {
        short innerTag = 11789;
        if (this.seenTags.get(Short.valueOf(innerTag)).booleanValue()) {
            throw new TlvException(EncryptedKeyParser.decodeString(""));
        } else if (outerTag != 15875) {
            throw new TlvException(StringCipher.decrypt(""));
        } else {
            int length = readCheckedLength(content, pointer);
            // The value is exactly 8 bytes: two ints, the first at value offset 0 stored with
            // setTimestamp and the second at offset 4 stored with setCounter.
            if (length != 8) {
                throw new TlvException(EncryptedKeyParser.decodeString(""));
            }
            output.setTimestamp(Integer.valueOf(ByteReader.readInt(content, pointer + 4)));
            output.setCounter(Integer.valueOf(ByteReader.readInt(content, pointer + 8)));
            this.seenTags.put(Short.valueOf(innerTag), Boolean.valueOf(true));
            return length + 4;
        }
    }

    private int parseFinalChallenge(KeyRegistrationRecord output, byte[] value, int pointer, short outerTag) throws TlvException {
        short innerTag = 11786;
        if (this.seenTags.get(Short.valueOf(innerTag)).booleanValue()) {
            throw new TlvException(StringCipher.decrypt(""));
        } else if (outerTag != 15875) {
            throw new TlvException(EncryptedKeyParser.decodeString(""));
        } else {
            // Any checked length is accepted, zero included, and the value bytes are stored with
            // setPublicKey.
            short length = readCheckedLength(value, pointer);
            output.setPublicKey(ByteReader.readBytes(value, pointer + 4, length));
            this.seenTags.put(Short.valueOf(innerTag), Boolean.valueOf(true));
            return length + 4;
        }
    }

    private int parseKeyId(KeyRegistrationRecord output, byte[] content, int pointer, short outerTag) throws TlvException {
        short innerTag = 11785;
        if (this.seenTags.get(Short.valueOf(innerTag)).booleanValue()) {
            throw new TlvException(StringCipher.decrypt(""));
        } else if (outerTag != 15875) {
            throw new TlvException(EncryptedKeyParser.decodeString(""));
        } else {
            // Any checked length is accepted, and the value bytes are stored with setChallenge.
            short length = readCheckedLength(content, pointer);
            output.setChallenge(ByteReader.readBytes(content, pointer + 4, length));
            this.seenTags.put(Short.valueOf(innerTag), Boolean.valueOf(true));
            return length + 4;
        }
    }

    // The whole element, header included, is also kept as raw bytes
    private int parseKrd(KeyRegistrationRecord output, byte[] content, int pointer, short outerTag) throws TlvException {
        // Only one 15875 element is allowed, and it must sit directly under the outer 15873
        // element.
        if (this.seenTags.get((short) 15875).booleanValue()) {
            throw new TlvException(StringCipher.decrypt(""));
        } else if (outerTag != 15873) {
            throw new TlvException(EncryptedKeyParser.decodeString(""));
        } else {
            int length = readCheckedLength(content, pointer);
            int totalLength = 0;
            // A separate offset walks the children, so pointer still marks the element's header
            // for the raw copy below.
            int offset = pointer + 4;
            do {
                // Children receive 15875 as their parent, which the handlers for 11785 through
                // 11790 require.
                int pl = parseElement(output, content, offset, (short) 15875);
                totalLength += pl;
                offset += pl;
            } while (totalLength < length);
            if (totalLength != length) {
                throw new TlvException(StringCipher.decrypt(""));
            }
            this.seenTags.put((short) 15875, Boolean.valueOf(true));
            // Adding the header makes the copy span the full element. With a value length of 50,
            // 54 bytes starting at the tag are stored with setAttestationCert and 54 is returned.
            length += 4;
            output.setAttestationCert(ByteReader.readBytes(content, pointer, length));
            return length;
        }
    }

    private int parsePublicKey(KeyRegistrationRecord output, byte[] value, int pointer, short outerTag) throws TlvException {
        short innerTag = 11788;
        if (this.seenTags.get(Short.valueOf(innerTag)).booleanValue()) {
            throw new TlvException(StringCipher.decrypt(""));
        } else if (outerTag != 15875) {
            throw new TlvException(EncryptedKeyParser.decodeString(""));
        } else {
            // Any checked length is accepted, and the value bytes are stored with setSignature.
            short length = readCheckedLength(value, pointer);
            output.setSignature(ByteReader.readBytes(value, pointer + 4, length));
            this.seenTags.put(Short.valueOf(innerTag), Boolean.valueOf(true));
            return length + 4;
        }
    }

    private int parseSignature(KeyRegistrationRecord output, byte[] content, int pointer, short outerTag) throws TlvException {
        short innerTag = 11782;
        if (this.seenTags.get(Short.valueOf(innerTag)).booleanValue()) {
            throw new TlvException(EncryptedKeyParser.decodeString(""));
        } else if (outerTag != 15879 && outerTag != 15880) {
            throw new TlvException(StringCipher.decrypt(""));
        } else {
            int length = readCheckedLength(content, pointer);
            output.setKeyId(ByteReader.readBytes(content, pointer + 4, length));
            this.seenTags.put(Short.valueOf(innerTag), Boolean.valueOf(true));
            return length + 4;
        }
    }

    // Unknown tags are skipped unless they are marked critical
    private int skipElement(short tag, short length) throws TlvException {
        // The thrown message includes the numeric tag. Non-critical elements are skipped by
        // returning their length plus the four header bytes.
        if (Tags.isCriticalTag(tag)) {
            throw new TlvException(StringCipher.decrypt("") + tag + EncryptedKeyParser.decodeString(""));
        }
        return length + 4;
    }

    // Reads the length of the element at pointer and checks that the element fits in content
    private static short readCheckedLength(byte[] content, int pointer) throws TlvException {
        // Rejects a negative pointer or fewer than four bytes left for the header.
        if (pointer < 0 || content.length - pointer < 4) {
            throw new TlvException(StringCipher.decrypt(""));
        }
        short length = ByteReader.readLength(content, pointer + 2);
        // For example, with a 20-byte array and pointer 10, six bytes remain after the header, so
        // lengths 0 to 6 pass and 7 throws; a negative length is rejected too.
        if (length < 0 || length > content.length - pointer - 4) {
            throw new TlvException(StringCipher.decrypt(""));
        }
        return length;
    }

    private void initTagMap() {
        // All eleven tracked tags start false, so every handler's lookup finds an entry.
        this.seenTags = new Hashtable<>();
        this.seenTags.put((short) 15875, Boolean.valueOf(false));
        this.seenTags.put((short) 11787, Boolean.valueOf(false));
        this.seenTags.put((short) 11790, Boolean.valueOf(false));
        this.seenTags.put((short) 11786, Boolean.valueOf(false));
        this.seenTags.put((short) 11785, Boolean.valueOf(false));
        this.seenTags.put((short) 11789, Boolean.valueOf(false));
        this.seenTags.put((short) 11788, Boolean.valueOf(false));
        this.seenTags.put((short) 15879, Boolean.valueOf(false));
        this.seenTags.put((short) 11782, Boolean.valueOf(false));
        this.seenTags.put((short) 11781, Boolean.valueOf(false));
        this.seenTags.put((short) 15880, Boolean.valueOf(false));
    }

    // Checks that all mandatory elements were present
    private void validate() throws TlvException {
        // Eight elements are always required and are checked in this order, so the first missing
        // one decides the exception.
        if (!this.seenTags.get((short) 15875).booleanValue()) {
            throw new TlvException(StringCipher.decrypt(""));
        } else if (!this.seenTags.get((short) 11787).booleanValue()) {
            throw new TlvException(EncryptedKeyParser.decodeString(""));
        } else if (!this.seenTags.get((short) 11790).booleanValue()) {
            throw new TlvException(StringCipher.decrypt(""));
        } else if (!this.seenTags.get((short) 11786).booleanValue()) {
            throw new TlvException(EncryptedKeyParser.decodeString(""));
        } else if (!this.seenTags.get((short) 11785).booleanValue()) {
            throw new TlvException(StringCipher.decrypt(""));
        } else if (!this.seenTags.get((short) 11789).booleanValue()) {
            throw new TlvException(EncryptedKeyParser.decodeString(""));
        } else if (!this.seenTags.get((short) 11788).booleanValue()) {
            throw new TlvException(StringCipher.decrypt(""));
        } else if (!this.seenTags.get((short) 11782).booleanValue()) {
            throw new TlvException(EncryptedKeyParser.decodeString(""));
        } else if (!this.seenTags.get((short) 15879).booleanValue() && !this.seenTags.get((short) 15880).booleanValue()) {
            throw new TlvException(StringCipher.decrypt(""));
        } else if (this.seenTags.get((short) 15879).booleanValue() && !this.seenTags.get((short) 11781).booleanValue()) {
            throw new TlvException(EncryptedKeyParser.decodeString(""));
        } else if (this.seenTags.get((short) 15880).booleanValue() && this.seenTags.get((short) 11781).booleanValue()) {
            throw new TlvException(StringCipher.decrypt(""));
        }
    }
}
