/*
 * Builds the binary tag-length-value encoding of a key registration record from values stored
 * through the setters. encode() joins a common block (AAID; version, flags, verification and
 * algorithm; public key; challenge; timestamp and counter; signature) with either an extended
 * block (key ID plus extension entries) or a basic block (key ID only), chosen by the extended
 * flag. Each block is sized by a length helper that also checks its fields, then filled by an
 * encoder that writes a 2-byte tag, a 2-byte length and the payload. The length helpers and the
 * encoders must agree byte for byte.
 */
package com.priretec.fido.tlv;

import com.priretec.fido.uaf.util.FIDODebug;
import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.ByteReader;
import com.dalleria.oms.asm.utility.StringDecoder;
import com.dalleria.oms.asm.db.RegisterInfoColumns;

import java.util.Arrays;

public class KeyRegistrationRecord
{
	/**
	 * Must be exactly 9 bytes or validateFields rejects the record.
	 */
	private byte[] aaid;
	/**
	 * Selects the extended block (keyId plus extensions) or the basic block (keyId only) in encode
	 * and getMessageType.
	 */
	private boolean extended;
	private Byte flags;
	private Short protocolVersion;
	/**
	 * Read only when extended is true; each inner array becomes one tagged entry in the extended
	 * block.
	 */
	private byte[][] extensions;
	private byte[] publicKey;
	private byte[] challenge;
	/**
	 * Not sized, checked, encoded or compared in matches; it only appears in toString.
	 */
	private byte[] attestationCert;
	private byte[] signature;
	private Short authAlgorithm;
	private Integer counter;
	private byte[] keyId;
	private Short userVerification;
	private Integer timestamp;

	/**
	 * Matches the size of the array from encode: the body plus the 4-byte outer tag and length
	 * header.
	 */
	public short getEncodedLength() throws TlvException {
		return (short)(bodyLength() + 4);
	}

	private short extendedLength()
			throws TlvException
	{

		if (this.keyId == null) {
			throw new TlvException(RegisterInfoColumns.decode(""));
		}
		if (this.extensions == null) {
			throw new TlvException(StringDecoder.decode(""));
		}
		// The 4 bytes cover the tag and length written before keyId; each extension adds its own
		// 4-byte header in the loop. Example: keyId of 32 bytes and extensions of 10 and 6 bytes
		// give 4 + 32 + (14 + 10) = 60.
		int element = 4;
		int ext = 0;

		// An empty extensions array is accepted and yields only the keyId entry.
		for (int i = 0; i < this.extensions.length; i++)
		{
			ext += 4;
			if (this.extensions[i] == null) {
				throw new TlvException(RegisterInfoColumns.decode(""));
			}
			ext += this.extensions[i].length;
		}

		return (short)(element + this.keyId.length + ext);
	}

	private short basicLength()
			throws TlvException
	{

		if (this.keyId == null) {
			throw new TlvException(RegisterInfoColumns.decode(""));
		}

		// keyId bytes plus their 4-byte tag and length header.
		return (short)(this.keyId.length + 4);
	}

	private short commonLength()
			throws TlvException
	{

		try
		{
			// Runs first so the array lengths read below are never null.
			validateFields();
		} catch (TlvException e) {
			throw e;
		}

		// The 28 is 4 + 9 for the tagged AAID, 4 + 7 for the version block and 4 for the
		// public-key header. Example: a 65-byte key, 32-byte challenge and 70-byte signature give
		// 28 + 65 + 4 + 32 + 12 + 4 + 70 = 215.
		return (short)(28 + this.publicKey.length + 2 + 2 + this.challenge.length + 2 + 2 + 4 + 4 + 2 + 2 + this.signature.length);
	}

	private short bodyLength()
			throws TlvException
	{
		// Each sub-block is counted with its own 4-byte header, since encodeCommon, encodeExtended
		// and encodeBasic each emit one.
		short len = (short)(commonLength() + 4);
		if (this.extended) {
			len = (short)(len + (short)(extendedLength() + 4));
		} else {
			len = (short)(len + (short)(basicLength() + 4));
		}

		return len;
	}

	private void validateFields()
			throws TlvException
	{
		if ((this.aaid == null) || (this.aaid.length != 9)) {
			throw new TlvException(RegisterInfoColumns.decode(""));
		}
		if (this.protocolVersion == null) {
			throw new TlvException(StringDecoder.decode(""));
		}
		if (this.flags == null) {
			throw new TlvException(RegisterInfoColumns.decode(""));
		}
		if (this.userVerification == null) {
			throw new TlvException(StringDecoder.decode(""));
		}
		if (this.authAlgorithm == null) {
			throw new TlvException(RegisterInfoColumns.decode(""));
		}
		if (this.publicKey == null) {
			throw new TlvException(StringDecoder.decode(""));
		}
		if (this.challenge == null) {
			throw new TlvException(RegisterInfoColumns.decode(""));
		}
		if (this.timestamp == null) {
			throw new TlvException(StringDecoder.decode(""));
		}
		if (this.counter == null) {
			throw new TlvException(RegisterInfoColumns.decode(""));
		}
		if (this.signature == null) {
			throw new TlvException(StringDecoder.decode(""));
		}
	}

	public byte[] encode()
			throws TlvException
	{
		// This length goes into the outer header and excludes that header's own 4 bytes, which the
		// allocation adds back.
		short len = bodyLength();

		byte[] b = new byte[len + 4];
		int pos = 0;
		ByteReader.writeTag((short)15873, b, pos);
		pos += 2;
		ByteReader.writeLength(len, b, pos);
		pos += 2;

		// The common block must come before the key-ID block; both already carry their own tag and
		// length.
		byte[] body = encodeCommon();
		ByteReader.writeBytes(body, b, pos);
		pos += body.length;

		if (this.extended) {
			body = encodeExtended();
		}
		else {
			body = encodeBasic();
		}
		ByteReader.writeBytes(body, b, pos);
		pos += body.length;

		// Catches any mismatch between the sizes computed by the length helpers and the bytes the
		// sub-encoders actually produced.
		if (pos != b.length) {
			throw new TlvException(StringDecoder.decode(""));
		}

		return b;
	}

	public byte[] encodeExtended()
			throws TlvException
	{
		// Calling this also checks keyId and every extension for null before anything is written.
		int len = extendedLength();

		byte[] b = new byte[len + 4];
		int pos = 0;

		// Uses the same tag that getMessageType returns for extended records.
		ByteReader.writeTag((short)15879, b, pos);
		pos += 2;
		ByteReader.writeLength((short)len, b, pos);
		pos += 2;

		ByteReader.writeTag((short)11782, b, pos);
		pos += 2;
		ByteReader.writeLength((short)this.keyId.length, b, pos);
		pos += 2;
		ByteReader.writeBytes(this.keyId, b, pos);
		pos += this.keyId.length;

		// Entries are written in array order, and each gets the same tag, so order is preserved.
		for (int i = 0; i < this.extensions.length; i++) {
			ByteReader.writeTag((short)11781, b, pos);
			pos += 2;
			ByteReader.writeLength((short)this.extensions[i].length, b, pos);
			pos += 2;
			ByteReader.writeBytes(this.extensions[i], b, pos);
			pos += this.extensions[i].length;
		}

		return b;
	}

	public byte[] encodeBasic()
			throws TlvException
	{
		int len = basicLength();

		byte[] b = new byte[len + 4];
		int pos = 0;

		// Uses the same tag that getMessageType returns for basic records.
		ByteReader.writeTag((short)15880, b, pos);
		pos += 2;
		ByteReader.writeLength((short)len, b, pos);
		pos += 2;

		ByteReader.writeTag((short)11782, b, pos);
		pos += 2;
		ByteReader.writeLength((short)this.keyId.length, b, pos);
		pos += 2;
		ByteReader.writeBytes(this.keyId, b, pos);
		pos += this.keyId.length;

		return b;
	}

	public byte[] encodeCommon()
			throws TlvException
	{
		// Calling commonLength first runs validateFields, so every boxed field unwrapped below is
		// non-null.
		int len = commonLength();

		byte[] b = new byte[len + 4];
		int pos = 0;

		ByteReader.writeTag((short)15875, b, pos);
		pos += 2;
		ByteReader.writeLength((short)len, b, pos);
		pos += 2;

		ByteReader.writeTag((short)11787, b, pos);
		pos += 2;
		ByteReader.writeLength((short)this.aaid.length, b, pos);
		pos += 2;
		ByteReader.writeBytes(this.aaid, b, pos);
		pos += this.aaid.length;

		ByteReader.writeTag((short)11790, b, pos);
		pos += 2;
		// Declared length 7 is version (2) + flags (1) + userVerification (2) + authAlgorithm (2).
		// These four values share one entry with no headers of their own.
		ByteReader.writeLength((short)7, b, pos);
		pos += 2;
		ByteReader.writeShort(this.protocolVersion.shortValue(), b, pos);
		pos += 2;
		b[(pos++)] = this.flags.byteValue();

		ByteReader.writeShort(this.userVerification.shortValue(), b, pos);
		pos += 2;
		ByteReader.writeShort(this.authAlgorithm.shortValue(), b, pos);
		pos += 2;

		ByteReader.writeTag((short)11786, b, pos);
		pos += 2;
		ByteReader.writeLength((short)this.publicKey.length, b, pos);
		pos += 2;
		ByteReader.writeBytes(this.publicKey, b, pos);
		pos += this.publicKey.length;

		ByteReader.writeTag((short)11785, b, pos);
		pos += 2;
		ByteReader.writeLength((short)this.challenge.length, b, pos);
		pos += 2;
		ByteReader.writeBytes(this.challenge, b, pos);
		pos += this.challenge.length;

		ByteReader.writeTag((short)11789, b, pos);

		pos += 2;
		// Declared length 8 holds two 4-byte ints: timestamp followed by counter.
		ByteReader.writeLength((short)8, b, pos);
		pos += 2;
		ByteReader.writeInt(this.timestamp.intValue(), b, pos);

		pos += 4;
		ByteReader.writeInt(this.counter.intValue(), b, pos);

		pos += 4;
		ByteReader.writeTag((short)11788, b, pos);

		pos += 2;

		ByteReader.writeLength((short)this.signature.length, b, pos);

		pos += 2;
		ByteReader.writeBytes(this.signature, b, pos);
		pos += this.signature.length;

		return b;
	}

	/**
	 * Returns false at the first differing field; attestationCert is not compared. Byte arrays and
	 * boxed values go through FIDODebug.safeEquals, and the extended flag is compared directly.
	 */
	public boolean matches(KeyRegistrationRecord other)
	{
		if (other == null) {
			return false;
		}
		if (!FIDODebug.safeEquals(this.aaid, other.getAaid())) {
			return false;
		}

		if (!FIDODebug.safeEquals(this.protocolVersion, other.getProtocolVersion())) {
			return false;
		}

		if (!FIDODebug.safeEquals(this.flags, other.getFlags())) {
			return false;
		}

		if (!FIDODebug.safeEquals(this.userVerification, other.getUserVerification())) {
			return false;
		}

		if (!FIDODebug.safeEquals(this.authAlgorithm, other.getAuthAlgorithm())) {
			return false;
		}

		if (!FIDODebug.safeEquals(this.publicKey, other.getPublicKey())) {
			return false;
		}

		if (!FIDODebug.safeEquals(this.challenge, other.getChallenge())) {
			return false;
		}

		if (!FIDODebug.safeEquals(this.timestamp, other.getTimestamp())) {
			return false;
		}

		if (!FIDODebug.safeEquals(this.counter, other.getCounter())) {
			return false;
		}

		if (!FIDODebug.safeEquals(this.signature, other.getSignature())) {
			return false;
		}

		if (isExtended() != other.isExtended()) {
			return false;
		}

		if (!FIDODebug.safeEquals(this.keyId, other.getKeyId())) {
			return false;
		}

		if (!FIDODebug.safeEquals(this.extensions, other.getExtensions())) {
			return false;
		}

		return true;
	}

	public byte[] getAaid()
	{
		return this.aaid;
	}

	public short getMessageType()
	{
		// Returns the same outer tag that encodeExtended or encodeBasic writes for the current
		// extended setting.
		return (short)(isExtended() ? 15879 : 15880);
	}

	public Byte getFlags() {
		return this.flags;
	}

	public Short getProtocolVersion() {
		return this.protocolVersion;
	}

	public byte[][] getExtensions() {
		return this.extensions;
	}

	public byte[] getPublicKey() {
		return this.publicKey;
	}

	public byte[] getChallenge() {
		return this.challenge;
	}

	public byte[] getAttestationCert() {
		return this.attestationCert;
	}

	public byte[] getSignature() {
		return this.signature;
	}

	public Short getAuthAlgorithm() {
		return this.authAlgorithm;
	}

	public Integer getCounter() {
		return this.counter;
	}

	public byte[] getKeyId() {
		return this.keyId;
	}

	public Short getUserVerification() {
		return this.userVerification;
	}

	public Integer getTimestamp() {
		return this.timestamp;
	}

	public boolean isExtended() {
		return this.extended;
	}

	/**
	 * Setters store the caller's reference, so later changes to a passed array change what is
	 * encoded.
	 */
	public void setAaid(byte[] aaid) {
		this.aaid = aaid;
	}

	public void setExtended(boolean extended) {
		this.extended = extended;
	}

	public void setFlags(Byte flags) {
		this.flags = flags;
	}

	public void setProtocolVersion(Short protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public void setExtensions(byte[][] extensions) {
		this.extensions = extensions;
	}

	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}

	public void setChallenge(byte[] challenge) {
		this.challenge = challenge;
	}

	/**
	 * Package-private, unlike the other setters, so only classes in this package can set the
	 * certificate.
	 */
	void setAttestationCert(byte[] attestationCert) {
		this.attestationCert = attestationCert;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public void setAuthAlgorithm(Short authAlgorithm) {
		this.authAlgorithm = authAlgorithm;
	}

	public void setCounter(Integer counter) {
		this.counter = counter;
	}

	public void setKeyId(byte[] keyId) {
		this.keyId = keyId;
	}

	public void setUserVerification(Short userVerification) {
		this.userVerification = userVerification;
	}

	public void setTimestamp(Integer timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String toString()
	{
		// Labels from the two decoders alternate with field values. Null fields print as null, and
		// Arrays.toString on the two-dimensional extensions shows inner array identities, not
		// their bytes.
		StringBuilder sb = new StringBuilder();
		sb.append(StringDecoder.decode(""));
		sb.append(Arrays.toString(this.aaid));
		sb.append(RegisterInfoColumns.decode(""));
		sb.append(this.protocolVersion);
		sb.append(StringDecoder.decode(""));
		sb.append(this.flags);
		sb.append(RegisterInfoColumns.decode(""));
		sb.append(this.userVerification);
		sb.append(StringDecoder.decode(""));
		sb.append(this.authAlgorithm);
		sb.append(RegisterInfoColumns.decode(""));
		sb.append(Arrays.toString(this.publicKey));
		sb.append(StringDecoder.decode(""));
		sb.append(Arrays.toString(this.challenge));
		sb.append(RegisterInfoColumns.decode(""));
		sb.append(this.timestamp);
		sb.append(StringDecoder.decode(""));
		sb.append(this.counter);
		sb.append(RegisterInfoColumns.decode(""));
		sb.append(Arrays.toString(this.signature));
		sb.append(StringDecoder.decode(""));
		sb.append(this.extended);
		sb.append(RegisterInfoColumns.decode(""));
		sb.append(Arrays.toString(this.keyId));
		sb.append(StringDecoder.decode(""));
		sb.append(Arrays.toString(this.extensions));
		sb.append(RegisterInfoColumns.decode(""));
		sb.append(Arrays.toString(this.attestationCert));
		sb.append(StringDecoder.decode(""));
		return sb.toString();
	}

	/**
	 * Delegates directly to unscramble.
	 */
	public static String decodeText(String s) { return unscramble(s); }

	// Reverses the string scrambling: characters are XORed alternately with 0x27 and 0x39, starting from the end.
	public static String unscramble(String pwd) {
		// pwd must be non-null, since pwd.length() is called first. The result has the same length
		// as the input.
		char[] x = new char[pwd.length()];
		for (int i = x.length - 1; i >= 0; i--) {
			x[i] = ((char)(pwd.charAt(i) ^ 0x27));

			// i is decremented once in the body and again by the loop, so each pass fills one pair
			// of characters. For odd lengths, the last pass fills index 0 and stops here.
			if (--i < 0)
				break;
			x[i] = ((char)(pwd.charAt(i) ^ 0x39));
		}

		return new String(x);
	}
}
