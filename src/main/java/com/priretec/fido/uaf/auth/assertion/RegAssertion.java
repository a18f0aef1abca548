/*
 * Builds the byte encoding of a registration assertion from values set one by one through setters,
 * as nested tag-length-value blocks. encode() asks getBodyLength() for the total, then joins the
 * key-info block from encodeKeyInfo() and one attestation block, chosen by attestationBasicFull:
 * encodeAttestationFull() adds certificates, encodeAttestationSelf() has only the signature. Each
 * encoder sizes its buffer with the matching length method first, so length methods and encoders
 * must be kept in step. Every header is a 2-byte tag and a 2-byte length, which is why "+ 4"
 * appears throughout. getSignedData() and toBytes() wrap the same encoders and turn AuthException
 * into TlvException.
 */
package com.priretec.fido.uaf.auth.assertion;

import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.FIDODebug;
import com.priretec.fido.uaf.util.ByteReader;
import com.dalleria.touchen.onepass.sdk.tokenmanager.StringScrambler;

import java.util.Arrays;

/**
 * Holds the fields only by reference; setters store the given arrays as they are, so changing an
 * array after setting it changes later encodings.
 */
public class RegAssertion {

	/**
	 * Size of the whole encoded assertion: body plus its own 4-byte tag and length header, the
	 * same value encode() uses for its buffer.
	 */
	public short getEncodedLength() throws AuthException {
		return (short) (getBodyLength() + 4);
	}

	/**
	 * Sums the inner parts of the full attestation block: the signature entry and one entry per
	 * certificate, each with a 4-byte header. Example: 64-byte signature and two certificates of
	 * 500 and 600 bytes give 68 + 504 + 604 = 1176. The sum is kept in a short, so it must stay at
	 * or below 32767.
	 */
	private short getAttestationFullLength() throws AuthException {
		short attFullLen = 0;
		if (signature == null)
			throw new AuthException(
					SendUAFResponse.unscramble(""));
		attFullLen += (short) signature.length + 4;

		if (certificates == null)
			throw new AuthException(
					StringScrambler.unscramble(""));
		for (int i = 0; i < certificates.length; i++) {
			if (certificates[i] == null)
				throw new AuthException(
						SendUAFResponse.unscramble(""));

			attFullLen += 4 + certificates[i].length;
		}
		return attFullLen;
	}

	/**
	 * The self attestation body is only the signature entry, for example 4 + 64 = 68 for a 64-byte
	 * signature.
	 */
	private short getAttestationSelfLength() throws AuthException {
		if (signature == null)
			throw new AuthException(
					StringScrambler.unscramble(""));
		return (short) (4 + signature.length);
	}

	/**
	 * Checks every required field first, so the length reads below cannot hit a null. Fixed parts
	 * add 13 + 11 + 12 = 36 bytes. With a 32-byte challenge, 32-byte key id and 65-byte public key
	 * the result is 36 + 36 + 36 + 69 = 177.
	 */
	private short getKeyInfoLength() throws AuthException {
		try {
			checkRequiredFields();
		} catch (AuthException e) {
			throw e;
		}
		short len = 0;

		// AAID: Tag, Len, Value (9 bytes)
		len += 4 + 9;
		// key attributes: Tag, Len, Value (7 bytes)
		len += 4 + 7;
		// final challenge
		len += 4 + finalChallenge.length;
		// key id
		len += 4 + keyId.length;
		// counters: Tag, Len, Value (8 bytes)
		len += 4 + 8;
		// public key
		len += 4 + publicKey.length;

		return len;
	}

	/**
	 * Adds the key-info block and one attestation block, each with its 4-byte header. Continuing
	 * the example, 177 + 4 = 181 for key info and 68 + 4 = 72 for self attestation give a body of
	 * 253.
	 */
	private short getBodyLength() throws AuthException {
		short len = 0;

		// KeyInfo
		len += getKeyInfoLength() + 4;

		if (attestationBasicFull)
			len += getAttestationFullLength() + 4;
		else
			len += getAttestationSelfLength() + 4;

		return len;
	}

	/**
	 * Throws on the first missing field, checking in a fixed order. AAID must be exactly 9 bytes,
	 * matching the fixed 9 in getKeyInfoLength(). Signature and certificates are checked later, by
	 * the attestation length methods.
	 */
	private void checkRequiredFields() throws AuthException {

		if ((AAID == null) || (AAID.length != 9)) {
			throw new AuthException(
					SendUAFResponse.unscramble(""));
		}

		if (authenticatorVersion == null) {
			throw new AuthException(
					StringScrambler.unscramble(""));
		}

		if (authenticationMode == null) {
			throw new AuthException(
					SendUAFResponse.unscramble(""));
		}

		if (signatureAlgAndEncoding == null) {
			throw new AuthException(
					StringScrambler.unscramble(""));
		}

		if (publicKeyAlgAndEncoding == null) {
			throw new AuthException(
					SendUAFResponse.unscramble(""));
		}

		if (finalChallenge == null) {
			throw new AuthException(
					StringScrambler.unscramble(""));
		}

		if (keyId == null) {
			throw new AuthException(
					SendUAFResponse.unscramble(""));
		}

		if (signCounter == null) {
			throw new AuthException(
					StringScrambler.unscramble(""));
		}

		if (regCounter == null) {
			throw new AuthException(
					SendUAFResponse.unscramble(""));
		}

		if (publicKey == null) {
			throw new AuthException(
					StringScrambler.unscramble(""));
		}
	}

	/**
	 * Writes the outer header, then the key-info block, then the attestation block, moving index
	 * by each part's real length.
	 */
	public byte[] encode() throws AuthException {
		int index = 0;

		// Tag, Len
		short bodyLen = getBodyLength();
		// With the example body of 253 the buffer is 257 bytes: 4 header bytes plus the body.
		int fullSize = bodyLen + 4;
		byte[] assertion = new byte[fullSize];

		// tag
		ByteReader.writeTag((short) 15873,
				assertion, index);
		index += 2;
		// len
		ByteReader.writeLength(bodyLen, assertion, index);
		index += 2;

		// key registration data
		byte[] keyInfo = encodeKeyInfo();
		ByteReader.writeBytes(keyInfo, assertion, index);
		index += keyInfo.length;

		// attestation
		byte[] attestation = null;
		if (attestationBasicFull)
			attestation = encodeAttestationFull();
		else
			attestation = encodeAttestationSelf();
		ByteReader.writeBytes(attestation, assertion, index);
		index += attestation.length;

		// Confirms that the bytes actually written add up to the size computed beforehand. A
		// length method and its encoder that drift apart would be caught here, rather than
		// returning a buffer with a wrong length field.
		if (index != fullSize)
			throw new AuthException(
					StringScrambler.unscramble(""));

		return assertion;
	}

	/**
	 * Header, then the signature entry, then one entry per certificate in array order.
	 * getAttestationFullLength() runs first and rejects a null signature, certificate array or
	 * certificate before anything is written.
	 */
	public byte[] encodeAttestationFull() throws AuthException {
		int index = 0;
		short bodyLen = getAttestationFullLength();
		byte[] attestation = new byte[bodyLen + 4];

		// tag
		ByteReader.writeTag((short) 15879,
				attestation, index);
		index += 2;
		// len
		ByteReader.writeLength(bodyLen, attestation, index);
		index += 2;

		// signature
		ByteReader.writeTag((short) 11782,
				attestation, index);
		index += 2;
		// len
		ByteReader.writeLength((short) signature.length, attestation, index);
		index += 2;
		// value
		ByteReader.writeBytes(signature, attestation, index);
		index += signature.length;

		// attestation certificates
		for (int i = 0; i < certificates.length; i++) {
			ByteReader.writeTag((short) 11781,
					attestation, index);
			index += 2;
			// len
			ByteReader.writeLength((short) certificates[i].length, attestation, index);
			index += 2;
			// certificates
			ByteReader.writeBytes(certificates[i], attestation, index);
			index += certificates[i].length;
		}

		return attestation;
	}

	/**
	 * Same layout as the full form with a different outer tag and no certificates.
	 * getAttestationSelfLength() rejects a null signature first.
	 */
	public byte[] encodeAttestationSelf() throws AuthException {
		int index = 0;
		short bodyLen = getAttestationSelfLength();
		byte[] attestation = new byte[bodyLen + 4];

		// tag
		ByteReader.writeTag((short) 15880,
				attestation, index);
		index += 2;
		// len
		ByteReader.writeLength(bodyLen, attestation, index);
		index += 2;

		// signature
		ByteReader.writeTag((short) 11782,
				attestation, index);
		index += 2;
		// len
		ByteReader.writeLength((short) signature.length, attestation, index);
		index += 2;
		// value
		ByteReader.writeBytes(signature, attestation, index);
		index += signature.length;

		return attestation;
	}

	/**
	 * The returned array includes its own tag and length header, so its size is getKeyInfoLength()
	 * + 4. Entries are written in the order the length method counts them.
	 */
	public byte[] encodeKeyInfo() throws AuthException {
		int index = 0;

		// Runs checkRequiredFields(), so every boxed value unboxed below is known to be non-null.
		short keyInfoLen = getKeyInfoLength();
		byte[] keyInfo = new byte[keyInfoLen + 4];

		ByteReader.writeTag((short) 15875,
				keyInfo, index);
		index += 2;
		// len
		ByteReader.writeLength(keyInfoLen, keyInfo, index);
		index += 2;

		// AAID
		ByteReader.writeTag((short) 11787, keyInfo, index);
		index += 2;
		// len
		ByteReader.writeLength((short) AAID.length, keyInfo, index);
		index += 2;
		// Value
		ByteReader.writeBytes(AAID, keyInfo, index);
		index += AAID.length;

		// key attributes
		ByteReader.writeTag((short) 11790,
				keyInfo, index);
		index += 2;
		// len
		ByteReader.writeLength((short) 7, keyInfo, index);
		index += 2;
		// Value
		ByteReader.writeShort(authenticatorVersion.shortValue(), keyInfo, index);
		index += 2;
		// Only the low 8 bits of the mode are stored, as a single raw byte.
		keyInfo[index++] = authenticationMode.byteValue();
		ByteReader.writeShort(signatureAlgAndEncoding.shortValue(), keyInfo, index);
		index += 2;
		ByteReader.writeShort(publicKeyAlgAndEncoding.shortValue(), keyInfo, index);
		index += 2;

		// final challenge
		ByteReader.writeTag((short) 11786,
				keyInfo, index);
		index += 2;
		// len
		ByteReader.writeLength((short) finalChallenge.length, keyInfo, index);
		index += 2;
		// Value
		ByteReader.writeBytes(finalChallenge, keyInfo, index);
		index += finalChallenge.length;

		// key id
		ByteReader.writeTag((short) 11785, keyInfo, index);
		index += 2;
		// len
		ByteReader.writeLength((short) keyId.length, keyInfo, index);
		index += 2;
		// Value
		ByteReader.writeBytes(keyId, keyInfo, index);
		index += keyId.length;

		// counters
		ByteReader.writeTag((short) 11789, keyInfo, index);
		index += 2;
		// len
		ByteReader.writeLength((short) 8, keyInfo, index);
		index += 2;
		// Value
		ByteReader.writeInt(signCounter.intValue(), keyInfo, index);
		index += 4;
		ByteReader.writeInt(regCounter.intValue(), keyInfo, index);
		index += 4;

		// public key
		ByteReader.writeTag((short) 11788,
				keyInfo, index);
		index += 2;
		// len
		ByteReader.writeLength((short) publicKey.length, keyInfo, index);
		index += 2;
		// Value
		ByteReader.writeBytes(publicKey, keyInfo, index);
		index += publicKey.length;

		return keyInfo;
	}

	/**
	 * Compares field by field and stops at the first difference. bioId and keyRegistrationData are
	 * not compared, so two assertions differing only there still match.
	 */
	public boolean matches(RegAssertion a) {
		if (a == null)
			return false;

		if (!FIDODebug.isBytesEqual(AAID, a.getAAID()))
			return false;

		if (!FIDODebug.isShortEqual(authenticatorVersion,
				a.getAuthenticatorVersion()))
			return false;

		if (!FIDODebug.isByteEqual(authenticationMode, a.getAuthenticationMode()))
			return false;

		if (!FIDODebug.isShortEqual(signatureAlgAndEncoding,
				a.getSignatureAlgAndEncoding()))
			return false;

		if (!FIDODebug.isShortEqual(publicKeyAlgAndEncoding,
				a.getPublicKeyAlgAndEncoding()))
			return false;

		if (!FIDODebug.isBytesEqual(finalChallenge,
				a.getFinalChallenge()))
			return false;

		if (!FIDODebug.isBytesEqual(keyId, a.getKeyId()))
			return false;

		if (!FIDODebug.isIntegerEqual(signCounter, a.getSignCounter()))
			return false;

		if (!FIDODebug.isIntegerEqual(regCounter, a.getRegCounter()))
			return false;

		if (!FIDODebug.isBytesEqual(publicKey, a.getPublicKey()))
			return false;

		// The attestation form is compared before the signature and certificates, since those are
		// only meaningful within the same form.
		if (isAttestationBasicFull() != a.isAttestationBasicFull())
			return false;

		if (!FIDODebug.isBytesEqual(signature, a.getSignature()))
			return false;

		if (!FIDODebug.isBytesArrayEqual(certificates,
				a.getCertificates()))
			return false;

		return true;
	}

	// Getters
	public byte[] getAAID() {
		return AAID;
	}

	/**
	 * Returns the same outer tag that encode() writes for the chosen attestation form.
	 */
	public short getAttestationTag() {
		if (isAttestationBasicFull())
			return 15879;

		return 15880;
	}

	public Byte getAuthenticationMode() {
		return authenticationMode;
	}

	public Short getAuthenticatorVersion() {
		return authenticatorVersion;
	}

	public byte[][] getCertificates() {
		return certificates;
	}

	public byte[] getFinalChallenge() {
		return finalChallenge;
	}

	public byte[] getKeyId() {
		return keyId;
	}

	/**
	 * Not part of encode(); it only appears in toString().
	 */
	public byte[] getKeyRegistrationData() {
		return keyRegistrationData;
	}

	public byte[] getPublicKey() {
		return publicKey;
	}

	public Short getPublicKeyAlgAndEncoding() {
		return publicKeyAlgAndEncoding;
	}

	public Integer getRegCounter() {
		return regCounter;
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

	public byte[] getBioId() {
		return bioId;
	}

	/**
	 * Chooses which attestation block encode() writes and which length method getBodyLength()
	 * calls.
	 */
	public boolean isAttestationBasicFull() {
		return attestationBasicFull;
	}

	// Setters
	public void setAAID(byte[] AAID) {
		this.AAID = AAID;
	}

	/**
	 * Package-private setter, so keyRegistrationData can only be set from this package.
	 */
	public void setAttestationBasicFull(boolean attesstationBasicFull) {
		this.attestationBasicFull = attesstationBasicFull;
	}

	public void setAuthenticationMode(Byte authenticationMode) {
		this.authenticationMode = authenticationMode;
	}

	public void setAuthenticatorVersion(Short authenticatorVersion) {
		this.authenticatorVersion = authenticatorVersion;
	}

	public void setCertificates(byte[][] certificates) {
		this.certificates = certificates;
	}

	public void setFinalChallenge(byte[] finalChallenge) {
		this.finalChallenge = finalChallenge;
	}

	public void setKeyId(byte[] keyId) {
		this.keyId = keyId;
	}

	/**
	 * Package-private, so only classes in this package can set this value.
	 */
	void setKeyRegistrationData(byte[] keyRegistrationData) {
		this.keyRegistrationData = keyRegistrationData;
	}

	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}

	public void setPublicKeyAlgAndEncoding(Short publicKeyAlgAndEncoding) {
		this.publicKeyAlgAndEncoding = publicKeyAlgAndEncoding;
	}

	public void setRegCounter(Integer regCounter) {
		this.regCounter = regCounter;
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

	public void setBioId(byte[] bioId) {
		this.bioId = bioId;
	}

	/**
	 * AAID must be exactly 9 bytes for encoding to succeed.
	 */
	private byte[] AAID;
	/**
	 * Defaults to false, so a new object encodes the self attestation form unless the flag is set.
	 */
	private boolean attestationBasicFull;
	private Byte authenticationMode;
	private Short authenticatorVersion;
	/**
	 * Stored and printed only; it is not written by any encoder here.
	 */
	private byte[] bioId;
	/**
	 * Used only by the full attestation form, where every element must be non-null.
	 */
	private byte[][] certificates;
	private byte[] finalChallenge;

	private byte[] keyRegistrationData;

	private byte[] keyId;
	private byte[] publicKey;
	private Short publicKeyAlgAndEncoding;
	private Integer regCounter;
	private byte[] signature;
	private Short signatureAlgAndEncoding;
	private Integer signCounter;

	/**
	 * Prints each field in declaration order, with byte arrays shown through Arrays.toString;
	 * nested certificate arrays print as array references, not their contents.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(SendUAFResponse.unscramble(""));
		builder.append(Arrays.toString(AAID));
		builder.append(StringScrambler.unscramble(""));
		builder.append(authenticatorVersion);
		builder.append(SendUAFResponse.unscramble(""));
		builder.append(authenticationMode);
		builder.append(StringScrambler.unscramble(""));
		builder.append(signatureAlgAndEncoding);
		builder.append(SendUAFResponse.unscramble(""));
		builder.append(publicKeyAlgAndEncoding);
		builder.append(StringScrambler.unscramble(""));
		builder.append(Arrays.toString(finalChallenge));
		builder.append(SendUAFResponse.unscramble(""));
		builder.append(Arrays.toString(keyId));
		builder.append(StringScrambler.unscramble(""));
		builder.append(signCounter);
		builder.append(SendUAFResponse.unscramble(""));
		builder.append(regCounter);
		builder.append(StringScrambler.unscramble(""));
		builder.append(Arrays.toString(publicKey));
		builder.append(SendUAFResponse.unscramble(""));
		builder.append(attestationBasicFull);
		builder.append(StringScrambler.unscramble(""));
		builder.append(Arrays.toString(signature));
		builder.append(SendUAFResponse.unscramble(""));
		builder.append(Arrays.toString(certificates));
		builder.append(StringScrambler.unscramble(""));
		builder.append(Arrays.toString(keyRegistrationData));
		builder.append(SendUAFResponse.unscramble(""));
		return builder.toString();
	}

	// the authenticator's record builder (oms AuthRegister) names
	public void setAaid(byte[] aaid) { setAAID(aaid); }
	public void setVersion(short version) { setAuthenticatorVersion(version); }
	public void setPublicKeyEncoding(short encoding) { setPublicKeyAlgAndEncoding(encoding); }
	public void setSignatureAlgorithm(short algorithm) { setSignatureAlgAndEncoding(algorithm); }
	public void setFinalChallengeHash(byte[] hash) { setFinalChallenge(hash); }
	public void setFullAttestation(boolean full) { setAttestationBasicFull(full); }
	public void setAttestationCertificates(byte[][] certificates) { setCertificates(certificates); }

	/**
	 * The bytes returned are the whole key-info block, header included; the AuthException message
	 * is kept in the TlvException.
	 */
	public byte[] getSignedData() throws TlvException {
		try {
			return encodeKeyInfo();
		} catch (AuthException e) {
			throw new TlvException(e.getMessage());
		}
	}

	/**
	 * Same bytes as encode(), with a failure reported as TlvException instead of AuthException.
	 */
	public byte[] toBytes() throws TlvException {
		try {
			return encode();
		} catch (AuthException e) {
			throw new TlvException(e.getMessage());
		}
	}
}
