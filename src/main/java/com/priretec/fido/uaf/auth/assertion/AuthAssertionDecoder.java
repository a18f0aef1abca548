/*
 * Decodes a byte array holding one nested tag-length-value assertion into an AuthAssertion,
 * checking structure, position and uniqueness of each field as it goes. decode checks the outer
 * tag 15874 and walks its children through parseTag. parseTag dispatches on the tag value to a
 * per-field parser, or to container parsers that recurse back into parseTag with their own tag as
 * the parent. Every parser returns the number of bytes it consumed, header included, so callers
 * can advance and compare totals against declared lengths. The shared tagTable records which
 * fields have been seen; decode rebuilds it before walking and reads it afterwards to enforce
 * required fields.
 */
package com.priretec.fido.uaf.auth.assertion;

import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.auth.common.Tags;
import com.priretec.fido.uaf.metadata.VerificationMethodDescriptor;
import com.priretec.fido.uaf.util.ByteReader;
import com.dalleria.touchen.onepass.sdk.tokenmanager.AesCipher;

import java.util.Hashtable;

/**
 * Every element has a 4-byte header: a tag read at the element offset and a length read two bytes
 * later, with the value starting at offset + 4. The decoder keeps per-call state in tagTable, so
 * decode must run initTagTable before any parser touches it.
 */
public class AuthAssertionDecoder {

    // Marks which tags have already been decoded in the current assertion
    private Hashtable<Short, Boolean> tagTable;

    /**
     * Decodes the single element at offset and returns its total size (4 + value length), so the
     * result is always at least 4 and a parent's loop always advances. Which parser runs depends
     * on the tag value and on whether Tags.isComposite reports it as a container; parentTagValue
     * is passed through so each field parser can reject elements found under the wrong container.
     */
    private int parseTag(AuthAssertion authAssertion, byte[] authAssertionBytes, int offset, short parentTagValue) throws AuthException {
        // At least a full 4-byte header must fit: with a 20-byte array the largest accepted offset
        // is 16.
        if (offset < 0 || offset > authAssertionBytes.length - 4) {
            throw new AuthException(AesCipher.decode(""));
        }
        final short tagValue = ByteReader.readTag(authAssertionBytes, offset);
        if (!Tags.isComposite(tagValue)) {
            switch (tagValue) {
                // Tags 420 and 11795 are skipped without a parent check or a tagTable entry, so
                // they may repeat and appear anywhere.
                case 420:
                    return 4 + readCheckedLength(authAssertionBytes, offset + 2);
                case 421:
                    return parseBioId(authAssertion, authAssertionBytes, offset, parentTagValue);
                case 11782:
                    return parseSignature(authAssertion, authAssertionBytes, offset, parentTagValue);
                case 11795:
                    return 4 + readCheckedLength(authAssertionBytes, offset + 2);
                case 11796:
                    return parseExtensionData(authAssertion, authAssertionBytes, offset, parentTagValue);
                case 11785:
                    return parseKeyId(authAssertion, authAssertionBytes, offset, parentTagValue);
                case 11786:
                    return parseFinalChallenge(authAssertion, authAssertionBytes, offset, parentTagValue);
                case 11787:
                    return parseAaid(authAssertion, authAssertionBytes, offset, parentTagValue);
                case 11789:
                    return parseSignCounter(authAssertion, authAssertionBytes, offset, parentTagValue);
                case 11790:
                    return parseAssertionInfo(authAssertion, authAssertionBytes, offset, parentTagValue);
                case 11791:
                    return parseAuthnrNonce(authAssertion, authAssertionBytes, offset, parentTagValue);
                case 11792:
                    return parseTrContentHash(authAssertion, authAssertionBytes, offset, parentTagValue);
                // Unknown tags are skipped only when Tags.isCritical says they are not critical;
                // otherwise decoding fails.
                default:
                    return skipUnknownTag(tagValue, readCheckedLength(authAssertionBytes, offset + 2));
            }
        }
        switch (tagValue) {
            case 4516:
                return parseBioIdContainer(authAssertion, authAssertionBytes, offset, parentTagValue);
            case 15876:
                return parseSignedData(authAssertion, authAssertionBytes, offset, parentTagValue);
            // Tag 15889 is rejected outright wherever it appears, even though it is a container.
            case 15889:
                throw new AuthException(AesCipher.decode(""));
            case 15890:
                return parseNonCriticalExtension(authAssertion, authAssertionBytes, offset, parentTagValue);
            default:
                return skipUnknownTag(tagValue, readCheckedLength(authAssertionBytes, offset + 2));
        }
    }

    /**
     * Returns a filled AuthAssertion or throws AuthException; partial results are never returned.
     * The steps run in a fixed order: header check, child walk, total-length match, required-field
     * check, then the authentication-mode rules, which depend on assertion info already having
     * been found.
     */
    public AuthAssertion decode(byte[] authAssertionBytes) throws AuthException {
        final AuthAssertion authAssertion = new AuthAssertion();
        int offset = 0;
        // The array must hold at least a 4-byte header and start with tag 15874; anything else
        // falls through to the exception at the end.
        if (authAssertionBytes.length >= 4 && ByteReader.readTag(authAssertionBytes, offset) == 15874) {
            initTagTable();
            offset += 2;
            // The declared length covers only the children, not this 4-byte header;
            // readCheckedLength also guarantees it fits in the remaining bytes.
            final short authAssertionLength = readCheckedLength(authAssertionBytes, offset);
            offset += 2;
            int cumulativeDecodedBytesValue = 0;
            // A do-while parses at least one child, so a declared length of 0 can never match and
            // is rejected. Each child's size is added to both the running total and the read
            // position.
            do {
                int decodedBytesLength = parseTag(authAssertion, authAssertionBytes, offset, (short) 15874);
                cumulativeDecodedBytesValue += decodedBytesLength;
                offset += decodedBytesLength;
            } while (cumulativeDecodedBytesValue < authAssertionLength);
            // Children must end exactly at the declared length; for example, a declared length of
            // 30 with children of 12 and 20 bytes stops at 32 and fails here.
            if (cumulativeDecodedBytesValue != authAssertionLength) {
                throw new AuthException(VerificationMethodDescriptor.unscramble(""));
            }
            try {
                checkRequiredTags();
            } catch (AuthException ae) {
                throw ae;
            }
            // Runs after checkRequiredTags has confirmed assertion info (11790) was parsed, so the
            // mode has been set. Mode 1 must not carry a content hash, mode 2 must carry one, and
            // any other mode is not checked against it.
            if (authAssertion.getAuthenticationMode() == 1) {
                if (authAssertion.getTrContentHash() != null) {
                    throw new AuthException(AesCipher.decode(""));
                }
            }
            if (authAssertion.getAuthenticationMode() == 2) {
                if (authAssertion.getTrContentHash() == null) {
                    throw new AuthException(VerificationMethodDescriptor.unscramble(""));
                }
            }
            return authAssertion;
        }
        throw new AuthException(AesCipher.decode(""));
    }

    /**
     * Accepts the AAID field (11787) once, only directly inside signed data (15876), and only with
     * a value of exactly 9 bytes, so a valid element always consumes 13 bytes.
     */
    private int parseAaid(AuthAssertion authAssertion, byte[] authAssertionBytes, int offset, short parentTagValue) throws AuthException {
        if (!this.tagTable.get(Short.valueOf((short) 11787)).booleanValue()) {
            if (parentTagValue == 15876) {
                int dataLength = readCheckedLength(authAssertionBytes, offset + 2);
                if (dataLength == 9) {
                    authAssertion.setAAID(ByteReader.readBytes(authAssertionBytes, offset + 4, dataLength));
                    this.tagTable.put(Short.valueOf((short) 11787), true);
                    return 4 + dataLength;
                }
                throw new AuthException(AesCipher.decode(""));
            }
            throw new AuthException(VerificationMethodDescriptor.unscramble(""));
        }
        throw new AuthException(AesCipher.decode(""));
    }

    /**
     * Accepts assertion info (11790) once, only inside signed data, with a 5-byte value that is
     * split into three fields.
     */
    private int parseAssertionInfo(AuthAssertion authAssertion, byte[] authAssertionBytes, int offset, short parentTagValue) throws AuthException {
        if (!this.tagTable.get(Short.valueOf((short) 11790)).booleanValue()) {
            if (parentTagValue == 15876) {
                int dataLength = readCheckedLength(authAssertionBytes, offset + 2);
                if (dataLength == 5) {
                    // After moving past the header, the value is laid out as a 2-byte
                    // authenticator version at +0, a 1-byte authentication mode at +2 and a 2-byte
                    // signature algorithm and encoding at +3, using all 5 bytes.
                    offset += 4;
                    authAssertion.setAuthenticatorVersion(Short.valueOf(ByteReader.readShortValue(authAssertionBytes, offset)));
                    authAssertion.setAuthenticationMode(Byte.valueOf(authAssertionBytes[2 + offset]));
                    authAssertion.setSignatureAlgAndEncoding(Short.valueOf(ByteReader.readShortValue(authAssertionBytes, offset + 3)));
                    this.tagTable.put(Short.valueOf((short) 11790), true);
                    return 4 + dataLength;
                }
                throw new AuthException(AesCipher.decode(""));
            }
            throw new AuthException(VerificationMethodDescriptor.unscramble(""));
        }
        throw new AuthException(AesCipher.decode(""));
    }

    /**
     * Stores the authenticator nonce (11791) as raw bytes of any checked length, once, and only
     * inside signed data. The same pattern of seen-check, parent check, bounded read and flag set
     * is used by the final challenge, key ID and content hash parsers.
     */
    private int parseAuthnrNonce(AuthAssertion authAssertion, byte[] authAssertionBytes, int offset, short parentTagValue) throws AuthException {
        if (!this.tagTable.get(Short.valueOf((short) 11791)).booleanValue()) {
            if (parentTagValue == 15876) {
                short tagValueLen = readCheckedLength(authAssertionBytes, offset + 2);
                authAssertion.setAuthnrNonce(ByteReader.readBytes(authAssertionBytes, offset + 4, tagValueLen));
                this.tagTable.put(Short.valueOf((short) 11791), true);
                return 4 + tagValueLen;
            }
            throw new AuthException(AesCipher.decode(""));
        }
        throw new AuthException(VerificationMethodDescriptor.unscramble(""));
    }

    /**
     * Accepts the sign counter (11789) once, inside signed data, and only with a 4-byte value read
     * as an int, so a valid element always consumes 8 bytes.
     */
    private int parseSignCounter(AuthAssertion authAssertion, byte[] authAssertionBytes, int offset, short parentTagValue) throws AuthException {
        if (!this.tagTable.get(Short.valueOf((short) 11789)).booleanValue()) {
            if (parentTagValue == 15876) {
                final short tagValueLen = readCheckedLength(authAssertionBytes, offset + 2);
                if (tagValueLen == 4) {
                    authAssertion.setSignCounter(Integer.valueOf(ByteReader.readInt(authAssertionBytes, offset + 4)));
                    this.tagTable.put(Short.valueOf((short) 11789), true);
                    return 4 + tagValueLen;
                }
                throw new AuthException(VerificationMethodDescriptor.unscramble(""));
            }
            throw new AuthException(AesCipher.decode(""));
        }
        throw new AuthException(VerificationMethodDescriptor.unscramble(""));
    }

    /**
     * Stores the final challenge (11786) as raw bytes, once, and only inside signed data; any
     * length that passes readCheckedLength is accepted.
     */
    private int parseFinalChallenge(AuthAssertion authAssertion, byte[] authAssertionBytes, int offset, short parentTagValue) throws AuthException {
        if (!this.tagTable.get(Short.valueOf((short) 11786)).booleanValue()) {
            if (parentTagValue == 15876) {
                short tagValueLen = readCheckedLength(authAssertionBytes, offset + 2);
                authAssertion.setFinalChallenge(ByteReader.readBytes(authAssertionBytes, offset + 4, tagValueLen));
                this.tagTable.put(Short.valueOf((short) 11786), true);
                return 4 + tagValueLen;
            }
            throw new AuthException(AesCipher.decode(""));
        }
        throw new AuthException(VerificationMethodDescriptor.unscramble(""));
    }

    /**
     * Stores the key ID (11785) as raw bytes, once, and only inside signed data.
     */
    private int parseKeyId(AuthAssertion authAssertion, byte[] authAssertionBytes, int offset, short parentTagValue) throws AuthException {
        if (!this.tagTable.get(Short.valueOf((short) 11785)).booleanValue()) {
            if (parentTagValue == 15876) {
                short tagValueLen = readCheckedLength(authAssertionBytes, offset + 2);
                authAssertion.setKeyId(ByteReader.readBytes(authAssertionBytes, offset + 4, tagValueLen));
                this.tagTable.put(Short.valueOf((short) 11785), true);
                return 4 + tagValueLen;
            }
            throw new AuthException(AesCipher.decode(""));
        }
        throw new AuthException(VerificationMethodDescriptor.unscramble(""));
    }

    /**
     * Unlike the fields inside signed data, the signature (11782) must sit directly under the
     * outer assertion (15874), next to the signed data rather than within it.
     */
    private int parseSignature(AuthAssertion authAssertion, byte[] authAssertionBytes, int offset, short parentTagValue) throws AuthException {
        if (!this.tagTable.get(Short.valueOf((short) 11782)).booleanValue()) {
            if (parentTagValue == 15874) {
                int dataLength = readCheckedLength(authAssertionBytes, offset + 2);
                authAssertion.setSignature(ByteReader.readBytes(authAssertionBytes, offset + 4, dataLength));
                this.tagTable.put(Short.valueOf((short) 11782), true);
                return 4 + dataLength;
            }
            throw new AuthException(AesCipher.decode(""));
        }
        throw new AuthException(VerificationMethodDescriptor.unscramble(""));
    }

    /**
     * Parses the signed data container (15876) once, only directly under the outer assertion, by
     * looping parseTag over its children with 15876 as their parent. Its children must sum exactly
     * to its declared length.
     */
    private int parseSignedData(AuthAssertion authAssertion, byte[] authAssertionBytes, int offset, short parentTagValue) throws AuthException {
        int decodedBytesLength = 0;
        if (!this.tagTable.get(Short.valueOf((short) 15876)).booleanValue()) {
            if (parentTagValue == 15874) {
                int sdLength = readCheckedLength(authAssertionBytes, offset + 2);
                int parsedLength = offset + 4;
                // Positions are absolute offsets into the whole array, starting just past this
                // container's header; a zero-length container still parses one child and then
                // fails the length match.
                do {
                    int td = parseTag(authAssertion, authAssertionBytes, parsedLength, (short) 15876);
                    decodedBytesLength += td;
                    parsedLength += td;
                } while (decodedBytesLength < sdLength);
                if (decodedBytesLength == sdLength) {
                    this.tagTable.put(Short.valueOf((short) 15876), true);
                    // The stored signed data includes its own 4-byte header, taking 4 + sdLength
                    // bytes starting at the tag rather than at the value.
                    authAssertion.setSignedData(ByteReader.readBytes(authAssertionBytes, offset, 4 + sdLength));
                    return 4 + sdLength;
                }
                throw new AuthException(VerificationMethodDescriptor.unscramble(""));
            }
            throw new AuthException(AesCipher.decode(""));
        }
        throw new AuthException(VerificationMethodDescriptor.unscramble(""));
    }

    /**
     * Stores the transaction content hash (11792) once and only inside signed data; it is optional
     * here, and decode enforces its presence or absence by authentication mode.
     */
    private int parseTrContentHash(AuthAssertion authAssertion, byte[] authAssertionBytes, int offset, short parentTagValue) throws AuthException {
        if (!this.tagTable.get(Short.valueOf((short) 11792)).booleanValue()) {
            if (parentTagValue == 15876) {
                int dataLength = readCheckedLength(authAssertionBytes, offset + 2);
                authAssertion.setTrContentHash(ByteReader.readBytes(authAssertionBytes, offset + 4, dataLength));
                this.tagTable.put(Short.valueOf((short) 11792), true);
                return 4 + dataLength;
            }
            throw new AuthException(AesCipher.decode(""));
        }
        throw new AuthException(VerificationMethodDescriptor.unscramble(""));
    }

    /**
     * Walks a non-critical extension container (15890) once, from any parent, passing 15890 to its
     * children; it stores nothing itself, so its children decide what is accepted.
     */
    private int parseNonCriticalExtension(AuthAssertion authAssertion, byte[] authAssertionBytes, int offset, short parentTagValue) throws AuthException {
        int decodedBytesLength = 0;
        if (!this.tagTable.get(Short.valueOf((short) 15890)).booleanValue()) {
            int seLength = readCheckedLength(authAssertionBytes, offset + 2);
            int parsedLength = offset + 4;
            do {
                int td = parseTag(authAssertion, authAssertionBytes, parsedLength, (short) 15890);
                decodedBytesLength += td;
                parsedLength += td;
            } while (decodedBytesLength < seLength);
            if (decodedBytesLength == seLength) {
                this.tagTable.put(Short.valueOf((short) 15890), true);
                return 4 + seLength;
            }
            throw new AuthException(AesCipher.decode(""));
        }
        throw new AuthException(VerificationMethodDescriptor.unscramble(""));
    }

    /**
     * Walks an extension data container (11796) once, from any parent, in the same way: children
     * are parsed with 11796 as parent and must sum exactly to the declared length.
     */
    private int parseExtensionData(AuthAssertion authAssertion, byte[] authAssertionBytes, int offset, short parentTagValue) throws AuthException {
        int decodedBytesLength = 0;
        if (!this.tagTable.get(Short.valueOf((short) 11796)).booleanValue()) {
            int extensionLength = readCheckedLength(authAssertionBytes, offset + 2);
            int parsedLength = offset + 4;
            do {
                int td = parseTag(authAssertion, authAssertionBytes, parsedLength, (short) 11796);
                decodedBytesLength += td;
                parsedLength += td;
            } while (decodedBytesLength < extensionLength);
            if (decodedBytesLength == extensionLength) {
                this.tagTable.put(Short.valueOf((short) 11796), true);
                return 4 + extensionLength;
            }
            throw new AuthException(AesCipher.decode(""));
        }
        throw new AuthException(VerificationMethodDescriptor.unscramble(""));
    }

    /**
     * Walks a bio ID container (4516) once, from any parent, passing 4516 down so that parseBioId
     * accepts its entries.
     */
    private int parseBioIdContainer(AuthAssertion authAssertion, byte[] authAssertionBytes, int offset, short parentTagValue) throws AuthException {
        int decodedBytesLength = 0;
        if (!this.tagTable.get(Short.valueOf((short) 4516)).booleanValue()) {
            int taggedSignBlobLength = readCheckedLength(authAssertionBytes, offset + 2);
            int parsedLength = offset + 4;
            do {
                int td = parseTag(authAssertion, authAssertionBytes, parsedLength, (short) 4516);
                decodedBytesLength += td;
                parsedLength += td;
            } while (decodedBytesLength < taggedSignBlobLength);
            if (decodedBytesLength == taggedSignBlobLength) {
                this.tagTable.put(Short.valueOf((short) 4516), true);
                return 4 + taggedSignBlobLength;
            }
            throw new AuthException(AesCipher.decode(""));
        }
        throw new AuthException(VerificationMethodDescriptor.unscramble(""));
    }

    /**
     * Bio ID entries (421) are accepted only inside a 4516 container and, unlike the other fields,
     * may repeat without error. The value is always read, so its length is checked and consumed
     * even for later entries that are not stored.
     */
    private int parseBioId(AuthAssertion authAssertion, byte[] authAssertionBytes, int offset, short parentTagValue) throws AuthException {
        if (parentTagValue == 4516) {
            int fieldLength = readCheckedLength(authAssertionBytes, offset + 2);
            byte[] biometricId = ByteReader.readBytes(authAssertionBytes, offset + 4, fieldLength);
            // Only the first occurrence is kept; later ones are skipped
            if (!this.tagTable.get(Short.valueOf((short) 421)).booleanValue()) {
                authAssertion.setBioId(biometricId);
                this.tagTable.put(Short.valueOf((short) 421), true);
            }
            return 4 + fieldLength;
        }
        throw new AuthException(VerificationMethodDescriptor.unscramble(""));
    }

    /**
     * Returns the full element size so the caller can step over it; only the tag value decides
     * whether skipping is allowed.
     */
    private int skipUnknownTag(short tagValue, short tagLength) throws AuthException {
        if (!Tags.isCritical(tagValue)) {
            return 4 + tagLength;
        }
        throw new AuthException(VerificationMethodDescriptor.unscramble("") + tagValue + AesCipher.decode(""));
    }

    /**
     * Reads a length at lengthOffset and rejects it unless both the 2-byte length field and the
     * value after it fit in the array. This keeps every later readBytes call within bounds.
     */
    private short readCheckedLength(byte[] bytes, int lengthOffset) throws AuthException {
        if (lengthOffset < 0 || lengthOffset > bytes.length - 2) {
            throw new AuthException(AesCipher.decode(""));
        }
        short length = ByteReader.readLength(bytes, lengthOffset);
        // For example, with a 20-byte array and a length field at offset 2, the value may be at
        // most 20 - 2 - 2 = 16 bytes; negative lengths are rejected too.
        if (length < 0 || length > bytes.length - lengthOffset - 2) {
            throw new AuthException(VerificationMethodDescriptor.unscramble(""));
        }
        return length;
    }

    /**
     * Registers all 13 tracked tags as not yet seen; every tagTable lookup in the parsers uses one
     * of these keys, so each lookup finds an entry. Calling this at the start of decode clears any
     * state left by an earlier call.
     */
    private void initTagTable() {
        this.tagTable = new Hashtable<>();
        this.tagTable.put(Short.valueOf((short) 15876), Boolean.valueOf(false));
        this.tagTable.put(Short.valueOf((short) 11787), Boolean.valueOf(false));
        this.tagTable.put(Short.valueOf((short) 11790), Boolean.valueOf(false));
        this.tagTable.put(Short.valueOf((short) 11791), Boolean.valueOf(false));
        this.tagTable.put(Short.valueOf((short) 11786), Boolean.valueOf(false));
        this.tagTable.put(Short.valueOf((short) 11785), Boolean.valueOf(false));
        this.tagTable.put(Short.valueOf((short) 11792), Boolean.valueOf(false));
        this.tagTable.put(Short.valueOf((short) 11789), Boolean.valueOf(false));
        this.tagTable.put(Short.valueOf((short) 11782), Boolean.valueOf(false));
        this.tagTable.put(Short.valueOf((short) 15890), Boolean.valueOf(false));
        this.tagTable.put(Short.valueOf((short) 11796), Boolean.valueOf(false));
        this.tagTable.put(Short.valueOf((short) 4516), Boolean.valueOf(false));
        this.tagTable.put(Short.valueOf((short) 421), Boolean.valueOf(false));
    }

    /**
     * Requires 8 of the tracked tags: signed data, AAID, assertion info, authenticator nonce,
     * final challenge, key ID, sign counter and signature. The content hash, both extension
     * containers and the bio ID entries are optional, and the first missing tag in this order
     * decides which exception is thrown.
     */
    private void checkRequiredTags() throws AuthException {
        if (!this.tagTable.get(Short.valueOf((short) 15876)).booleanValue()) {
            throw new AuthException(AesCipher.decode(""));
        } else if (!this.tagTable.get(Short.valueOf((short) 11787)).booleanValue()) {
            throw new AuthException(VerificationMethodDescriptor.unscramble(""));
        } else if (!this.tagTable.get(Short.valueOf((short) 11790)).booleanValue()) {
            throw new AuthException(AesCipher.decode(""));
        } else if (!this.tagTable.get(Short.valueOf((short) 11791)).booleanValue()) {
            throw new AuthException(VerificationMethodDescriptor.unscramble(""));
        } else if (!this.tagTable.get(Short.valueOf((short) 11786)).booleanValue()) {
            throw new AuthException(AesCipher.decode(""));
        } else if (!this.tagTable.get(Short.valueOf((short) 11785)).booleanValue()) {
            throw new AuthException(VerificationMethodDescriptor.unscramble(""));
        } else if (!this.tagTable.get(Short.valueOf((short) 11789)).booleanValue()) {
            throw new AuthException(AesCipher.decode(""));
        } else if (!this.tagTable.get(Short.valueOf((short) 11782)).booleanValue()) {
            throw new AuthException(VerificationMethodDescriptor.unscramble(""));
        }
    }
}
