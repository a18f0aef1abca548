/*
 * Builds the binary tag-length-value form of an authentication assertion from fields set through
 * its setters. encodeSignedData writes the signed block, and encodeAssertion wraps that block and
 * the signature under an outer tag. Both first size their buffer through getSignatureSectionLength
 * or getSignedDataLength, which also run validateFields and the mode rules. They then check that
 * the bytes written exactly fill that buffer. matches compares two assertions field by field, and
 * toString renders the fields as text.
 */
package com.priretec.fido.uaf.auth.assertion;

import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.util.FIDODebug;
import com.priretec.fido.uaf.util.ByteReader;
import com.dalleria.touchen.onepass.sdk.Strings;

import java.util.Arrays;

public class AuthAssertion {

	/**
	 * Must be exactly 9 bytes, because validateFields rejects any other length and the size
	 * arithmetic counts 9 for it.
	 */
	private byte[] AAID;
	private byte[] keyId;
	private Short authenticatorVersion;
	private Byte authenticationMode;
	private Short signatureAlgAndEncoding;
	private byte[] authnrNonce;
	private byte[] finalChallenge;
	private byte[] trContentHash;
	private Integer signCounter;
	private byte[] signature;
	private byte[] signedData;
	private byte[] bioId;

	/**
	 * Example: an 8-byte nonce, a 32-byte challenge, no content hash, a 32-byte keyId and a
	 * 64-byte signature give 118 bytes of signed data. That is 122 with its header, 190 with the
	 * signature field, and 194 here, the same size encodeAssertion allocates.
	 */
	public short getEncodedLength() throws AuthException {
		// assertion section plus its own tag and length fields
		return (short) (getSignatureSectionLength() + 4);
	}

	/**
	 * Adds the signed-data section (body plus 4 header bytes) to the signature field (signature
	 * plus 4). A missing field therefore throws before any buffer is sized.
	 */
	private short getSignatureSectionLength() throws AuthException {
		short signedDataSectionLen = (short) (getSignedDataLength() + 4);

		if (signature == null)
			throw new AuthException(Strings.unscramble(""));
		return (short) (signedDataSectionLen + (short) (signature.length + 4));
	}

	/**
	 * Sums each field's value length plus 4 header bytes, in the order encodeSignedData writes
	 * them. The two must change together, or the final offset check throws.
	 */
	private short getSignedDataLength() throws AuthException {
		try {
			validateFields();
		} catch (AuthException e) {
			throw e;
		}

		// Mode 1 must not carry a content hash and mode 2 must carry one, while other modes accept
		// either. validateFields runs first, so the mode is non-null when unboxed here.
		if (authenticationMode == 1 && trContentHash != null) {
			throw new AuthException(Strings.unscramble(""));
		} else if (authenticationMode == 2 && trContentHash == null) {
			throw new AuthException(Strings.unscramble(""));
		}

		int contentHashLength = trContentHash == null ? 0 : trContentHash.length;
		int accu = 0;
		// every field carries a 2-byte tag and a 2-byte length
		accu += 9 + 4; // AAID
		accu += 5 + 4; // version, authentication mode and signature algorithm
		accu += authnrNonce.length + 4;
		accu += finalChallenge.length + 4;
		accu += contentHashLength + 4;
		accu += keyId.length + 4;
		accu += 4 + 4; // sign counter
		// The short result only holds totals up to 32767.
		return (short) accu;
	}

	/**
	 * Checks presence and the AAID length only. The signature is checked in
	 * getSignatureSectionLength, while trContentHash, signedData and bioId may be null.
	 */
	private void validateFields() throws AuthException {
		if (AAID == null || AAID.length != 9)
			throw new AuthException(Strings.unscramble(""));
		if (authenticatorVersion == null)
			throw new AuthException(Strings.unscramble(""));
		if (authenticationMode == null)
			throw new AuthException(Strings.unscramble(""));
		if (signatureAlgAndEncoding == null)
			throw new AuthException(Strings.unscramble(""));
		if (authnrNonce == null)
			throw new AuthException(Strings.unscramble(""));
		if (finalChallenge == null)
			throw new AuthException(Strings.unscramble(""));
		if (keyId == null)
			throw new AuthException(Strings.unscramble(""));

		if (signCounter == null)
			throw new AuthException(Strings.unscramble(""));
	}

	/**
	 * Writes the outer tag and length, then the whole block from encodeSignedData, then the
	 * signature as its own tag, length and value. The outer length excludes its own 4 header
	 * bytes.
	 */
	public byte[] encodeAssertion() throws AuthException {
		short assertionLength = getSignatureSectionLength();
		byte[] buf = new byte[4 + assertionLength];
		int offset = 0;
		ByteReader.writeTag((short) 0x3E02, buf, offset);
		ByteReader.writeLength(assertionLength, buf, offset + 2);
		offset += 4;

		byte[] signedData = encodeSignedData();
		ByteReader.writeBytes(signedData, buf, offset);
		offset += signedData.length;

		ByteReader.writeTag((short) 0x2E06, buf, offset);
		ByteReader.writeLength((short) signature.length, buf, offset + 2);
		ByteReader.writeBytes(signature, buf, offset + 4);
		offset += signature.length + 4;

		// Confirms that the size computed up front equals what was actually written.
		if (offset != buf.length)
			throw new AuthException(Strings.unscramble(""));
		return buf;
	}

	/**
	 * Each field is a 2-byte tag at offset, a 2-byte length at offset + 2 and the value from
	 * offset + 4. After each field, offset moves past all three parts. The result is returned but
	 * not stored in signedData.
	 */
	public byte[] encodeSignedData() throws AuthException {
		short signedDataLen = getSignedDataLength();
		byte[] buf = new byte[4 + signedDataLen];
		int offset = 0;
		ByteReader.writeTag((short) 0x3E04, buf, offset);
		ByteReader.writeLength(signedDataLen, buf, offset + 2);
		offset += 4;

		ByteReader.writeTag((short) 0x2E0B, buf, offset);
		ByteReader.writeLength((short) AAID.length, buf, offset + 2);
		ByteReader.writeBytes(AAID, buf, offset + 4);
		offset += AAID.length + 4;

		// Packs three values into 5 bytes: the version at offset + 4, the mode at offset + 6 and
		// the algorithm at offset + 7. Offset then advances by 9.
		ByteReader.writeTag((short) 0x2E0E, buf, offset);
		ByteReader.writeLength((short) 5, buf, offset + 2);
		ByteReader.writeShort(authenticatorVersion, buf, offset + 4);
		buf[offset + 6] = authenticationMode;
		ByteReader.writeShort(signatureAlgAndEncoding, buf, offset + 7);
		offset += 9;

		ByteReader.writeTag((short) 0x2E0F, buf, offset);
		ByteReader.writeLength((short) authnrNonce.length, buf, offset + 2);
		ByteReader.writeBytes(authnrNonce, buf, offset + 4);
		offset += authnrNonce.length + 4;

		ByteReader.writeTag((short) 0x2E0A, buf, offset);
		ByteReader.writeLength((short) finalChallenge.length, buf, offset + 2);
		ByteReader.writeBytes(finalChallenge, buf, offset + 4);
		offset += finalChallenge.length + 4;

		ByteReader.writeTag((short) 0x2E10, buf, offset);
		// Without a content hash the field is still written with length 0 and no value, matching
		// the 4 bytes getSignedDataLength counts for it.
		if (trContentHash == null) {
			ByteReader.writeLength((short) 0, buf, offset + 2);
			offset += 4;
		} else {
			ByteReader.writeLength((short) trContentHash.length, buf, offset + 2);
			ByteReader.writeBytes(trContentHash, buf, offset + 4);
			offset += trContentHash.length + 4;
		}

		ByteReader.writeTag((short) 0x2E09, buf, offset);
		ByteReader.writeLength((short) keyId.length, buf, offset + 2);
		ByteReader.writeBytes(keyId, buf, offset + 4);
		offset += keyId.length + 4;

		ByteReader.writeTag((short) 0x2E0D, buf, offset);
		ByteReader.writeLength((short) 4, buf, offset + 2);
		ByteReader.writeInt(signCounter, buf, offset + 4);
		offset += 8;
		if (offset != buf.length)
			throw new AuthException(Strings.unscramble(""));
		return buf;

	}

	/**
	 * Compares each field through FIDODebug.areEqual and stops at the first difference. signedData
	 * and bioId are not compared.
	 */
	public boolean matches(AuthAssertion other) {

		if (other == null) {
			return false;
		}

		if (!FIDODebug.areEqual(AAID, other.getAAID())) {
			return false;
		}
		if (!FIDODebug.areEqual(authenticationMode, other.getAuthenticationMode())) {
			return false;
		}
		if (!FIDODebug.areEqual(authenticatorVersion, other.getAuthenticatorVersion())) {
			return false;
		}
		if (!FIDODebug.areEqual(authnrNonce, other.getAuthnrNonce())) {
			return false;
		}
		if (!FIDODebug.areEqual(finalChallenge, other.getFinalChallenge())) {
			return false;
		}
		if (!FIDODebug.areEqual(keyId, other.getKeyId())) {
			return false;
		}
		if (!FIDODebug.areEqual(signature, other.getSignature())) {
			return false;
		}
		if (!FIDODebug.areEqual(signatureAlgAndEncoding, other.getSignatureAlgAndEncoding())) {
			return false;
		}
		if (!FIDODebug.areEqual(signCounter, other.getSignCounter())) {
			return false;
		}
		if (!FIDODebug.areEqual(trContentHash, other.getTrContentHash())) {
			return false;
		}
		return true;
	}

	public byte[] getAAID() {
		return AAID;
	}

	public byte getAuthenticationMode() {
		return authenticationMode;
	}

	public Short getAuthenticatorVersion() {
		return authenticatorVersion;
	}

	public byte[] getAuthnrNonce() {
		return authnrNonce;
	}

	public byte[] getFinalChallenge() {
		return finalChallenge;
	}

	public byte[] getKeyId() {
		return keyId;
	}

	public byte[] getSignature() {
		return signature;
	}

	public Short getSignatureAlgAndEncoding() {
		return signatureAlgAndEncoding;
	}

	public Integer getSignCounter() {
		return signCounter;
	}

	public byte[] getSignedData() {
		return signedData;
	}

	public byte[] getTrContentHash() {
		return trContentHash;
	}

	public byte[] getBioId() {
		return bioId;
	}

	public void setAAID(byte[] aAID) {
		AAID = aAID;
	}

	public void setAuthenticationMode(Byte authenticationMode) {
		this.authenticationMode = authenticationMode;
	}

	public void setAuthenticatorVersion(Short authenticatorVersion) {
		this.authenticatorVersion = authenticatorVersion;
	}

	public void setAuthnrNonce(byte[] authnrNonce) {
		this.authnrNonce = authnrNonce;
	}

	public void setFinalChallenge(byte[] finalChallenge) {
		this.finalChallenge = finalChallenge;
	}

	public void setKeyId(byte[] keyId) {
		this.keyId = keyId;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public void setSignatureAlgAndEncoding(Short signatureAlgAndEncoding) {
		this.signatureAlgAndEncoding = signatureAlgAndEncoding;
	}

	public void setSignCounter(Integer signCounter) {
		this.signCounter = signCounter;
	}

	/**
	 * Package-private, unlike the other setters, and encodeSignedData does not fill this field.
	 */
	void setSignedData(byte[] signedData) {
		this.signedData = signedData;
	}

	public void setTrContentHash(byte[] trContentHash) {
		this.trContentHash = trContentHash;
	}

	public void setBioId(byte[] bioId) {
		this.bioId = bioId;
	}

	/**
	 * Lists every field except bioId, showing arrays through Arrays.toString.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(Strings.unscramble("")).append(Arrays.toString(AAID)).append(Strings.unscramble("")).append(authenticatorVersion)
				.append(Strings.unscramble("")).append(authenticationMode).append(Strings.unscramble("")).append(signatureAlgAndEncoding)
				.append(Strings.unscramble("")).append(Arrays.toString(authnrNonce)).append(Strings.unscramble("")).append(Arrays.toString(finalChallenge))
				.append(Strings.unscramble("")).append(Arrays.toString(trContentHash)).append(Strings.unscramble("")).append(Arrays.toString(keyId))
				.append(Strings.unscramble("")).append(signCounter).append(Strings.unscramble("")).append(Arrays.toString(signature))
				.append(Strings.unscramble("")).append(Arrays.toString(signedData)).append(Strings.unscramble(""));
		return builder.toString();
	}
}
