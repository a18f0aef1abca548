/*
 * Holds one authenticator's state in memory as plain mutable fields, and no setter checks its
 * value. Several getters are second names for a shared field. The wrap key and encryption key both
 * read keyHandle, the two attestation-support flags read enabled and verified, the signature
 * algorithm reads keyLength and the public-key encoding reads protocol. So one setter changes
 * every name that shares its field. toString joins each field with separators taken alternately
 * from two helper classes, and the static decode maps a string to another of the same length by
 * XOR.
 */
package com.dalleria.oms.auth.db;

import com.priretec.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.dalleria.oms.auth.utility.crypto.CryptoUtil;

import java.util.Arrays;

public class AuthenticatorState {

    /**
     * Read through both getCounter and getSignCounter; setSignCounter is the only writer, and the
     * field is 0 until it is called.
     */
    private int signCounter;
    private boolean verified;
    /**
     * Byte arrays are stored and handed back by reference with no copy. A caller that changes an
     * array it passed in or got back changes this object's state too.
     */
    private byte[] challenge;
    private int timeout;
    private boolean enabled;
    private short flags;
    private short version;
    private short protocol;
    private byte[] aaid;
    private byte[] attestation;
    private byte type;
    private short keyLength;
    private short userVerify;
    private byte[] keyHandle;
    private byte tag;
    private short index;
    private short status;

    // The authenticator table's columns under the names the authenticator commands read them by
    public byte[] getWrapKey() { return keyHandle; }
    /**
     * Same field as getWrapKey and getKeyHandle, so setKeyHandle sets all three at once.
     */
    public byte[] getEncryptionKey() { return keyHandle; }
    public byte[] getEncryptedAttestationKey() { return attestation; }
    public short getSignatureAlgorithm() { return keyLength; }
    public short getPublicKeyEncoding() { return protocol; }
    public int getCounter() { return signCounter; }
    /**
     * Backed by enabled, so setEnabled also decides this answer; in the same way setVerified
     * decides isSurrogateAttestationSupported.
     */
    public boolean isFullAttestationSupported() { return enabled; }
    public boolean isSurrogateAttestationSupported() { return verified; }
    public byte[] getChallenge() { return challenge; }
    public byte[] getKeyHandle() { return keyHandle; }
    public short getProtocol() { return protocol; }
    public byte getType() { return type; }
    public short getFlags() { return flags; }
    public short getKeyLength() { return keyLength; }
    public byte[] getAttestation() { return attestation; }
    public short getVersion() { return version; }
    public short getStatus() { return status; }
    public byte getTag() { return tag; }
    public short getUserVerify() { return userVerify; }
    public int getTimeout() { return timeout; }
    public short getIndex() { return index; }
    public int getSignCounter() { return signCounter; }
    public byte[] getAaid() { return aaid; }

    public boolean isEnabled() { return enabled; }
    public boolean isVerified() { return verified; }

    public void setChallenge(byte[] challenge) { this.challenge = challenge; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setVerified(boolean verified) { this.verified = verified; }
    public void setKeyHandle(byte[] keyHandle) { this.keyHandle = keyHandle; }
    public void setProtocol(short protocol) { this.protocol = protocol; }
    public void setType(byte type) { this.type = type; }
    public void setFlags(short flags) { this.flags = flags; }
    public void setKeyLength(short keyLength) { this.keyLength = keyLength; }
    public void setAttestation(byte[] attestation) { this.attestation = attestation; }
    public void setVersion(short version) { this.version = version; }
    public void setStatus(short status) { this.status = status; }
    public void setTag(byte tag) { this.tag = tag; }
    public void setUserVerify(short userVerify) { this.userVerify = userVerify; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public void setIndex(short index) { this.index = index; }
    public void setSignCounter(int signCounter) { this.signCounter = signCounter; }
    public void setAaid(byte[] aaid) { this.aaid = aaid; }

    @Override
    public String toString() {
        // Arrays.toString prints a null array as "null" instead of throwing, so this also works on
        // an object whose arrays were never set.
        return ASMAccessDlgSDKHelper.decodeString("") +
                Arrays.toString(challenge) + CryptoUtil.decodeText("") +
                type + ASMAccessDlgSDKHelper.decodeString("") +
                Arrays.toString(keyHandle) + CryptoUtil.decodeText("") +
                Arrays.toString(aaid) + ASMAccessDlgSDKHelper.decodeString("") +
                timeout + CryptoUtil.decodeText("") +
                keyLength + ASMAccessDlgSDKHelper.decodeString("") +
                flags + CryptoUtil.decodeText("") +
                tag + ASMAccessDlgSDKHelper.decodeString("") +
                signCounter + CryptoUtil.decodeText("") +
                version + ASMAccessDlgSDKHelper.decodeString("") +
                status + CryptoUtil.decodeText("") +
                index + ASMAccessDlgSDKHelper.decodeString("") +
                protocol + CryptoUtil.decodeText("") +
                userVerify + ASMAccessDlgSDKHelper.decodeString("") +
                Arrays.toString(attestation) + CryptoUtil.decodeText("") +
                enabled + ASMAccessDlgSDKHelper.decodeString("") +
                verified + CryptoUtil.decodeText("");
    }

    /**
     * Walks from the last character toward the first, XOR-ing positions alternately with 0x50 and
     * 0x3a. Which key a character gets therefore depends on its distance from the end of the
     * string, not from the start.
     */
    public static String decode(final String raw) {
        final char[] decoded = new char[raw.length()];
        // Each pass moves i down by two: once here and once in the check below. For a length-3
        // input, index 2 takes 0x50, index 1 takes 0x3a and index 0 takes 0x50. An empty input
        // skips the loop and yields an empty string, and a null input throws NullPointerException
        // at raw.length().
        for (int i = raw.length() - 1; i >= 0; i--) {
            decoded[i] = (char) (raw.charAt(i) ^ 0x50);
            // Needed for odd lengths: after index 0 takes 0x50, i becomes -1 and the loop must end
            // before charAt(-1).
            if (--i < 0) {
                break;
            }
            decoded[i] = (char) (raw.charAt(i) ^ 0x3a);
        }
        return new String(decoded);
    }
}
