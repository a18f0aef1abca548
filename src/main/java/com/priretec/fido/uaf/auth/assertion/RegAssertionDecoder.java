/*
 * Parses a registration assertion held as nested tag-length-value elements into a RegAssertion,
 * and rejects input that breaks its structure rules. decode checks the outer tag, then walks the
 * top-level children through parseTag, which dispatches on the tag value to one handler per
 * element. Composite handlers call parseTag again on their own payload and pass their own tag as
 * the parent, so each leaf handler can check where it sits in the tree. Every handler returns the
 * bytes it consumed, header included, and the caller adds that to its offset. All handlers share
 * the tagTable flags, which decode resets at the start, so two decodes running at once on one
 * instance would share one table.
 */
package com.priretec.fido.uaf.auth.assertion;

import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.auth.common.Tags;
import com.priretec.fido.uaf.protocol.TrustedFacets;
import com.priretec.fido.uaf.util.ByteReader;
import com.dalleria.touchen.onepass.sdk.tokenmanager.AesCipher;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Decodes a TLV encoded registration assertion into a {@link RegAssertion}.
 * Every tag is 2 bytes, followed by a 2 byte length and the payload.
 */
public class RegAssertionDecoder {
    // Tracks which tags have already been seen while decoding.
    private Hashtable<Short, Boolean> tagTable;
    
    /**
     * Children of the outer element start at offset 4 and are read until their summed sizes reach
     * the declared payload length. For example, a payload length of 10 with children of 6 and 4
     * bytes sums to 6 and then 10, so the walk stops and passes; children of 6 and 8 bytes give
     * 14, which fails the equality check below.
     */
    public RegAssertion decode(byte[] regAssertionBytes) throws AuthException
    {
        RegAssertion regAssertion = new RegAssertion();
        int processedLength = 0;
        
        // The tag is checked before initTagTable runs, so a wrong outer tag throws without
        // touching the flags of an earlier decode.
        if(ByteReader.readTag(regAssertionBytes, 0) != 15873)
        {
            throw new AuthException(AesCipher.decrypt(""));
        }
        
        // This must run before any parseTag call, because every handler reads its flag with
        // tagTable.get and unboxes the result.
        initTagTable();

        short payloadLength = ByteReader.readLength(regAssertionBytes, 2);
        // This bounds the outer payload to the bytes after the 4-byte header. Trailing bytes past
        // the payload are allowed, because only the upper bound is checked.
        checkLength(regAssertionBytes, 0, payloadLength);
        int offset = 4;
        
        do{
            // The parent 15873 is the value that parseKrd, parseFullAttestation and
            // parseSurrogateAttestation require, so those groups are accepted only at this top
            // level.
            int parsedLength = parseTag(regAssertion, regAssertionBytes, offset, (short) 15873);
            processedLength += parsedLength;
            offset += parsedLength;
        }while(processedLength < payloadLength);
        
        // The loop stops once the sum reaches or passes the payload length, so a last child that
        // runs past the end of the payload leaves a larger sum and is caught here.
        if(processedLength != payloadLength)
        {
            throw new AuthException(TrustedFacets.decodeString(""));
        }
        
        // Required elements are checked only after the whole walk, because children may appear in
        // any order.
        verifyRequiredTags();
        return regAssertion;
    }
    
    /**
     * Returns the full size of the element at offset, which is 4 header bytes plus its payload.
     * The payload bound is checked against the whole array before dispatch, so later handlers read
     * their bytes without their own bounds check. Tags.isComposite picks which switch handles the
     * tag, and any tag not listed goes to skipUnknownTag.
     */
    private int parseTag(RegAssertion regAssertion, byte[] regAssertionBytes, int offset, short parentTag) throws AuthException{
        short tag = ByteReader.readTag(regAssertionBytes, offset);
        checkLength(regAssertionBytes, offset, ByteReader.readLength(regAssertionBytes, offset + 2));
        if(!Tags.isComposite(tag))
        {
            switch(tag)
            {
                // These two tags are stepped over wherever they appear, with no parent check and
                // no flag, so they may repeat.
                case 420:
                case 11795:
                    return ByteReader.readLength(regAssertionBytes, offset + 2) + 4;
                case 421:
                    return parseAdditionalData(regAssertion, regAssertionBytes, offset, parentTag);
                case 11781:
                    return parseAttestationCerts(regAssertion, regAssertionBytes, offset, parentTag);
                case 11782:
                    return parseSignature(regAssertion, regAssertionBytes, offset, parentTag);
                case 11796:
                    return parseNestedGroup(regAssertion, regAssertionBytes, offset, parentTag);
                case 11785:
                    return parseKeyId(regAssertion, regAssertionBytes, offset, parentTag);
                case 11786:
                    return parseFinalChallenge(regAssertion, regAssertionBytes, offset, parentTag);
                case 11787:
                    return parseAaid(regAssertion, regAssertionBytes, offset, parentTag);
                case 11788:
                    return parsePublicKey(regAssertion, regAssertionBytes, offset, parentTag);
                case 11789:
                    return parseCounters(regAssertion, regAssertionBytes, offset, parentTag);
                case 11790:
                    return parseAssertionInfo(regAssertion, regAssertionBytes, offset, parentTag);
                default:
                    return skipUnknownTag(tag, ByteReader.readLength(regAssertionBytes, offset + 2));
            }
        }
        else
        {
            switch(tag)
            {
                case 4516:
                    return parseAdditionalGroup(regAssertion, regAssertionBytes, offset, parentTag);
                case 15875:
                    return parseKrd(regAssertion, regAssertionBytes, offset, parentTag);
                case 15879:
                    return parseFullAttestation(regAssertion, regAssertionBytes, offset, parentTag);
                case 15880:
                    return parseSurrogateAttestation(regAssertion, regAssertionBytes, offset, parentTag);
                case 15889:
                    // Tag 15889 is rejected outright wherever it appears, even though it is not
                    // unknown.
                    throw new AuthException(TrustedFacets.decodeString(""));
                case 15890:
                    return parseExtension(regAssertion, regAssertionBytes, offset, parentTag);
                default:
                    return skipUnknownTag(tag, ByteReader.readLength(regAssertionBytes, offset + 2));
            }
        }
    }
    
    /**
     * Accepts this tag once and only directly inside 15875, and its payload must be exactly 9
     * bytes, so a valid element consumes 13 bytes.
     */
    private int parseAaid(RegAssertion regAssertion,
            byte[] regAssertioinBytes, int offset, short parentTag) throws AuthException{
        if(tagTable.get((short) 11787))
        {
            throw new AuthException(AesCipher.decrypt(""));
        }
        if(parentTag != 15875)
        {
            throw new AuthException(TrustedFacets.decodeString(""));
        }
        int length = ByteReader.readLength(regAssertioinBytes, offset + 2);
        if(length != 9)
        {
            throw new AuthException(AesCipher.decrypt(""));
        }
        regAssertion.setAaid(ByteReader.readBytes(regAssertioinBytes, offset + 4, length));
        tagTable.put((short) 11787, true);
        return length + 4;
    }
    
    /**
     * Accepts this tag once, only inside 15875, and only with a 7-byte payload, which is 2 + 1 + 2
     * + 2 bytes for the four values, so it always returns 11.
     */
    private int parseAssertionInfo(RegAssertion regAssertion,
            byte[] regAssertioinBytes, int offset, short parentTag) throws AuthException{
        if(tagTable.get((short) 11790))
        {
            throw new AuthException(AesCipher.decrypt(""));
        }
        if(parentTag != 15875)
        {
            throw new AuthException(TrustedFacets.decodeString(""));
        }
        int length = ByteReader.readLength(regAssertioinBytes, offset + 2);
        if(length != 7)
        {
            throw new AuthException(AesCipher.decrypt(""));
        }
        int valueOffset = offset + 4;
        // 2 byte, 1 byte, 2 byte and 2 byte fields
        regAssertion.setAuthenticatorVersion(Short.valueOf(ByteReader.readShortValue(regAssertioinBytes, valueOffset)));
        // The single mode byte is read straight from the array at payload offset 2, between the
        // two-byte version and the two-byte algorithm values.
        regAssertion.setAuthenticationMode(Byte.valueOf(regAssertioinBytes[valueOffset + 2]));
        regAssertion.setSignatureAlgAndEncoding(Short.valueOf(ByteReader.readShortValue(regAssertioinBytes, valueOffset + 3)));
        regAssertion.setPublicKeyAlgAndEncoding(Short.valueOf(ByteReader.readShortValue(regAssertioinBytes, valueOffset + 5)));
        tagTable.put((short) 11790, true);
        return length + 4;
    }
    
    /**
     * Full and surrogate attestation exclude each other, and either may appear once and only at
     * top level. Children are parsed with parent 15879, which is the parent that
     * parseAttestationCerts and parseSignature accept.
     */
    private int parseFullAttestation(RegAssertion regAssertion,
            byte[] regAssertioinBytes, int offset, short parentTag) throws AuthException{
        if(tagTable.get((short) 15880))
        {
            throw new AuthException(TrustedFacets.decodeString(""));
        }
        if(tagTable.get((short) 15879))
        {
            throw new AuthException(AesCipher.decrypt(""));
        }
        if(parentTag != 15873)
        {
            throw new AuthException(TrustedFacets.decodeString(""));
        }
        int payloadLength = ByteReader.readLength(regAssertioinBytes, offset + 2);
        int parsedLength = 0;
        int childOffset = offset + 4;
        do{
            int processedLength = parseTag(regAssertion, regAssertioinBytes, childOffset, (short) 15879);
            parsedLength += processedLength;
            childOffset += processedLength;
        }while(parsedLength < payloadLength);
        
        if(parsedLength != payloadLength)
        {
            throw new AuthException(AesCipher.decrypt(""));
        }
        // The attestation kind is recorded only after all children have parsed and their sizes
        // have matched.
        regAssertion.setAttestationBasicFull(true);
        // The flag is set after the child walk, so a failure inside leaves it false.
        tagTable.put((short) 15879, true);
        return payloadLength + 4;
    }
    
    /**
     * This mirrors parseFullAttestation but passes 15880 as the parent. parseAttestationCerts
     * accepts only 15879, so a certificate inside this group throws, and only a signature can be a
     * valid child here.
     */
    private int parseSurrogateAttestation(RegAssertion regAssertion,
            byte[] regAssertioinBytes, int offset, short parentTag) throws AuthException{
        if(tagTable.get((short) 15879))
        {
            throw new AuthException(AesCipher.decrypt(""));
        }
        if(tagTable.get((short) 15880))
        {
            throw new AuthException(TrustedFacets.decodeString(""));
        }
        if(parentTag != 15873)
        {
            throw new AuthException(AesCipher.decrypt(""));
        }
        int payloadLength = ByteReader.readLength(regAssertioinBytes, offset + 2);
        int childOffset = offset + 4;
        int parsedLength = 0;
        do{
            int processedLength = parseTag(regAssertion, regAssertioinBytes, childOffset, (short) 15880);
            parsedLength += processedLength;
            childOffset += processedLength;
        }while(parsedLength < payloadLength);
        
        if(parsedLength != payloadLength)
        {
            throw new AuthException(TrustedFacets.decodeString(""));
        }
        regAssertion.setAttestationBasicFull(false);
        tagTable.put((short) 15880, true);
        return payloadLength + 4;
    }
    
    // Reads this certificate tag and all directly following certificate tags.
    private int parseAttestationCerts(RegAssertion regAssertion,
            byte[] regAssertioinBytes, int offset, short parentTag) throws AuthException{
        // The loop consumes every adjacent certificate element itself, so a run of them counts as
        // one occurrence for the flag check. A certificate that appears again after a different
        // tag throws as a duplicate. For example, certificates of 300 and 500 bytes give a return
        // of 304 + 504 = 808, and the stored array has 2 entries.
        if(tagTable.get((short) 11781))
        {
            throw new AuthException(AesCipher.decrypt(""));
        }
        if(parentTag != 15879)
        {
            throw new AuthException(TrustedFacets.decodeString(""));
        }
        ArrayList<byte[]> certList = new ArrayList<>();
        int certCount = 0;
        int parsedLength = 0;
        do{
            short length = ByteReader.readLength(regAssertioinBytes, offset + 2);
            // parseTag bounded only the first certificate, so each later one is checked here
            // before it is copied.
            checkLength(regAssertioinBytes, offset, length);
            byte[] cert = ByteReader.readBytes(regAssertioinBytes, offset + 4, length);
            certCount++;
            certList.add(cert);
            int tlvLength = length + 4;
            parsedLength += tlvLength;
            offset += tlvLength;
        }while(offset != regAssertioinBytes.length && ByteReader.readTag(regAssertioinBytes, offset) == 11781);
        
        // The array is sized to the count, so toArray fills it in place.
        byte[][] certs = new byte[certCount][];
        certList.toArray(certs);
        regAssertion.setCertificates(certs);
        tagTable.put((short) 11781, true);
        return parsedLength;
    }
    
    /**
     * Accepts this tag once and only inside 15875, and its payload must be 8 bytes holding two
     * 4-byte integers at payload offsets 0 and 4. It returns 12.
     */
    private int parseCounters(RegAssertion regAssertion,
            byte[] regAssertioinBytes, int offset, short parentTag) throws AuthException{
        if(tagTable.get((short) 11789))
        {
            throw new AuthException(AesCipher.decrypt(""));
        }
        if(parentTag != 15875)
        {
            throw new AuthException(TrustedFacets.decodeString(""));
        }
        int length = ByteReader.readLength(regAssertioinBytes, offset + 2);
        if(length != 8)
        {
            throw new AuthException(AesCipher.decrypt(""));
        }
        regAssertion.setSignCounter(Integer.valueOf(ByteReader.readInt(regAssertioinBytes, offset + 4)));
        regAssertion.setRegCounter(Integer.valueOf(ByteReader.readInt(regAssertioinBytes, offset + 8)));
        tagTable.put((short) 11789, true);
        return length + 4;
    }
    
    /**
     * Accepts this tag once, only inside 15875, with any payload length including zero. parseTag
     * has already bounded that length to the array.
     */
    private int parseFinalChallenge(RegAssertion regAssertion,
            byte[] regAssertioinBytes, int offset, short parentTag) throws AuthException{
        if(tagTable.get((short) 11786))
        {
            throw new AuthException(AesCipher.decrypt(""));
        }
        if(parentTag != 15875)
        {
            throw new AuthException(TrustedFacets.decodeString(""));
        }
        short length = ByteReader.readLength(regAssertioinBytes, offset + 2);
        regAssertion.setFinalChallenge(ByteReader.readBytes(regAssertioinBytes, offset + 4, length));
        tagTable.put((short) 11786, true);
        return length + 4;
    }
    
    /**
     * Works the same way as parseFinalChallenge, with the same rules on count, parent and length,
     * and stores the bytes as the key id.
     */
    private int parseKeyId(RegAssertion regAssertion,
            byte[] regAssertioinBytes, int offset, short parentTag) throws AuthException{
        if(tagTable.get((short) 11785))
        {
            throw new AuthException(TrustedFacets.decodeString(""));
        }
        if(parentTag != 15875)
        {
            throw new AuthException(AesCipher.decrypt(""));
        }
        short length = ByteReader.readLength(regAssertioinBytes, offset + 2);
        regAssertion.setKeyId(ByteReader.readBytes(regAssertioinBytes, offset + 4, length));
        tagTable.put((short) 11785, true);
        return length + 4;
    }
    
    /**
     * Accepts this group once and only at top level. Its children are parsed with parent 15875,
     * which is the only parent accepted for the AAID, assertion info, final challenge, key id,
     * counters and public key.
     */
    private int parseKrd(RegAssertion regAssertion,
            byte[] regAssertioinBytes, int offset, short parentTag) throws AuthException{
        if(tagTable.get((short) 15875))
        {
            throw new AuthException(TrustedFacets.decodeString(""));
        }
        if(parentTag != 15873)
        {
            throw new AuthException(AesCipher.decrypt(""));
        }
        int payloadLength = ByteReader.readLength(regAssertioinBytes, offset + 2);
        int parsedLength = 0;
        int childOffset = offset + 4;
        do{
            int processedLength = parseTag(regAssertion, regAssertioinBytes, childOffset, (short) 15875);
            parsedLength += processedLength;
            childOffset += processedLength;
        }while(parsedLength < payloadLength);
        
        if(parsedLength != payloadLength)
        {
            throw new AuthException(TrustedFacets.decodeString(""));
        }
        // The flag is set only after the children match the declared length.
        tagTable.put((short) 15875, true);
        int tlvLength = payloadLength + 4;
        // The whole KRD, including its tag and length, is kept as raw bytes.
        regAssertion.setKeyRegistrationData(ByteReader.readBytes(regAssertioinBytes, offset, tlvLength));
        return tlvLength;
    }
    
    /**
     * Has no parent check. The flag is set before the children are walked, so the same tag nested
     * inside its own payload throws as a duplicate.
     */
    private int parseExtension(RegAssertion regAssertion,
            byte[] regAssertioinBytes, int offset, short parentTag) throws AuthException{
        if(tagTable.get((short) 15890))
        {
            throw new AuthException(AesCipher.decrypt(""));
        }
        tagTable.put((short) 15890, true);
        int payloadLength = ByteReader.readLength(regAssertioinBytes, offset + 2);
        int parsedLength = 0;
        int childOffset = offset + 4;
        do{
            int processedLength = parseTag(regAssertion, regAssertioinBytes, childOffset, (short) 15890);
            parsedLength += processedLength;
            childOffset += processedLength;
        }while(parsedLength < payloadLength);
        
        if(parsedLength != payloadLength)
        {
            throw new AuthException(TrustedFacets.decodeString(""));
        }
        return payloadLength + 4;
    }
    
    /**
     * Follows the same pattern as parseExtension: no parent check, the flag is set first, and
     * children get 11796 as their parent.
     */
    private int parseNestedGroup(RegAssertion regAssertion,
            byte[] regAssertioinBytes, int offset, short parentTag) throws AuthException{
        if(tagTable.get((short) 11796))
        {
            throw new AuthException(TrustedFacets.decodeString(""));
        }
        tagTable.put((short) 11796, true);
        int payloadLength = ByteReader.readLength(regAssertioinBytes, offset + 2);
        int parsedLength = 0;
        int childOffset = offset + 4;
        do{
            int processedLength = parseTag(regAssertion, regAssertioinBytes, childOffset, (short) 11796);
            parsedLength += processedLength;
            childOffset += processedLength;
        }while(parsedLength < payloadLength);
        
        if(parsedLength != payloadLength)
        {
            throw new AuthException(AesCipher.decrypt(""));
        }
        return payloadLength + 4;
    }
    
    /**
     * Follows the same pattern as parseExtension. Its tag 4516 is the only parent that
     * parseAdditionalData accepts.
     */
    private int parseAdditionalGroup(RegAssertion regAssertion,
            byte[] regAssertioinBytes, int offset, short parentTag) throws AuthException{
        if(tagTable.get((short) 4516))
        {
            throw new AuthException(TrustedFacets.decodeString(""));
        }
        tagTable.put((short) 4516, true);
        int payloadLength = ByteReader.readLength(regAssertioinBytes, offset + 2);
        int parsedLength = 0;
        int childOffset = offset + 4;
        do{
            int processedLength = parseTag(regAssertion, regAssertioinBytes, childOffset, (short) 4516);
            parsedLength += processedLength;
            childOffset += processedLength;
        }while(parsedLength < payloadLength);
        
        if(parsedLength != payloadLength)
        {
            throw new AuthException(AesCipher.decrypt(""));
        }
        return payloadLength + 4;
    }
    
    // Only the first occurrence is stored; later ones are skipped.
    private int parseAdditionalData(RegAssertion regAssertion,
            byte[] regAssertioinBytes, int offset, short parentTag) throws AuthException{
        // The parent check runs on every occurrence, and the length is always returned. Later
        // copies are therefore stepped over by size rather than rejected, as long as they sit
        // inside 4516.
        if(parentTag != 4516)
        {
            throw new AuthException(TrustedFacets.decodeString(""));
        }
        int length = ByteReader.readLength(regAssertioinBytes, offset + 2);
        byte[] data = ByteReader.readBytes(regAssertioinBytes, offset + 4, length);
        if(!tagTable.get((short) 421))
        {
            regAssertion.setBioId(data);
            tagTable.put((short) 421, true);
        }
        return length + 4;
    }
    
    /**
     * Accepts this tag once and only inside 15875, with any bounded length, and stores the payload
     * bytes as the public key.
     */
    private int parsePublicKey(RegAssertion regAssertion,
            byte[] regAssertioinBytes, int offset, short parentTag) throws AuthException{
        if(tagTable.get((short) 11788))
        {
            throw new AuthException(TrustedFacets.decodeString(""));
        }
        if(parentTag != 15875)
        {
            throw new AuthException(AesCipher.decrypt(""));
        }
        short length = ByteReader.readLength(regAssertioinBytes, offset + 2);
        regAssertion.setPublicKey(ByteReader.readBytes(regAssertioinBytes, offset + 4, length));
        tagTable.put((short) 11788, true);
        return length + 4;
    }
    
    /**
     * A signature is accepted under either attestation group. Its single flag means it may appear
     * only once across both groups.
     */
    private int parseSignature(RegAssertion regAssertion,
            byte[] regAssertioinBytes, int offset, short parentTag) throws AuthException{
        if(tagTable.get((short) 11782))
        {
            throw new AuthException(AesCipher.decrypt(""));
        }
        if(parentTag != 15879 && parentTag != 15880)
        {
            throw new AuthException(TrustedFacets.decodeString(""));
        }
        short length = ByteReader.readLength(regAssertioinBytes, offset + 2);
        regAssertion.setSignature(ByteReader.readBytes(regAssertioinBytes, offset + 4, length));
        tagTable.put((short) 11782, true);
        return length + 4;
    }
    
    // Unknown tags are skipped unless they are critical.
    private int skipUnknownTag(short tag, short length) throws AuthException
    {
        // Returning length + 4 steps over the whole element. parseTag has already bounded that
        // length, and the exception text includes the numeric tag.
        if(Tags.isCritical(tag))
        {
            throw new AuthException(TrustedFacets.decodeString("") + tag + AesCipher.decrypt(""));
        }
        return length + 4;
    }
    
    // The payload of a TLV element must fit inside the buffer.
    private void checkLength(byte[] bytes, int offset, int length) throws AuthException
    {
        // A negative short from readLength is rejected. For a 20-byte array and offset 4, the
        // largest allowed payload is 20 - 4 - 4 = 12 bytes.
        if(length < 0 || length > bytes.length - offset - 4)
        {
            throw new AuthException(AesCipher.decrypt(""));
        }
    }
    
    /**
     * Every tag whose flag a handler or verifyRequiredTags reads gets a false entry here, because
     * get on a missing key returns null and unboxing that null would throw a NullPointerException.
     */
    private void initTagTable()
    {
        tagTable = new Hashtable<Short, Boolean>();
        tagTable.put((short) 15875, false);
        tagTable.put((short) 11787, false);
        tagTable.put((short) 11790, false);
        tagTable.put((short) 11786, false);
        tagTable.put((short) 11785, false);
        tagTable.put((short) 11789, false);
        tagTable.put((short) 11788, false);
        tagTable.put((short) 15879, false);
        tagTable.put((short) 11782, false);
        tagTable.put((short) 11781, false);
        tagTable.put((short) 15880, false);
        tagTable.put((short) 15890, false);
        tagTable.put((short) 11796, false);
        tagTable.put((short) 4516, false);
        tagTable.put((short) 421, false);
    }
    
    /**
     * Eight flags must be set: the 15875 group and the six elements that can only appear inside
     * it, plus the signature. After that, the attestation group and the certificates are checked
     * together.
     */
    private void verifyRequiredTags() throws AuthException
    {
        if(!tagTable.get((short) 15875))
            throw new AuthException(TrustedFacets.decodeString(""));
        if(!tagTable.get((short) 11787))
            throw new AuthException(AesCipher.decrypt(""));
        if(!tagTable.get((short) 11790))
            throw new AuthException(TrustedFacets.decodeString(""));
        if(!tagTable.get((short) 11786))
            throw new AuthException(AesCipher.decrypt(""));
        if(!tagTable.get((short) 11785))
            throw new AuthException(TrustedFacets.decodeString(""));
        if(!tagTable.get((short) 11789))
            throw new AuthException(AesCipher.decrypt(""));
        if(!tagTable.get((short) 11788))
            throw new AuthException(TrustedFacets.decodeString(""));
        if(!tagTable.get((short) 11782))
            throw new AuthException(AesCipher.decrypt(""));
        
        // Exactly one attestation group is required.
        if(!tagTable.get((short) 15879) && !tagTable.get((short) 15880))
            throw new AuthException(TrustedFacets.decodeString(""));
        // Certificates must be present with full attestation and absent with surrogate attestation.
        if(tagTable.get((short) 15879) && !tagTable.get((short) 11781))
            throw new AuthException(AesCipher.decrypt(""));
        // A surrogate attestation must not come with certificates.
        if(tagTable.get((short) 15880) && tagTable.get((short) 11781))
            throw new AuthException(TrustedFacets.decodeString(""));
    }
}
