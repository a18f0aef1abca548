/*
 * Builds and parses DER-encoded message structures from nested TLV pieces. encryptMessage and
 * wrapMessage produce a record whose body is encrypted with a private key unlocked through
 * PasswordPolicy. signMessage produces an envelope whose content is AES-encrypted under a random
 * 16-byte key, with a random IV that is itself encrypted with the recipient certificate.
 * decryptEnvelope walks that second layout in the same order: it uses the static private key to
 * recover the IV, then strips the padding into plainData. Builders return encoded bytes nested in
 * SEQUENCE or SET wrappers, and each parse helper takes a start offset and returns how many bytes
 * it consumed. The iv and sessionKey fields carry values between steps, so the steps must run in
 * the order shown and one instance must handle one message at a time.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.db.RegisterInfoColumns;
import com.dalleria.oms.auth.db.KeyInfoReader;

public class CmsBase {
	/**
	 * Filled by encryptMessage from PasswordPolicy.getLastResult; getSession reads it and
	 * subclasses pass it on.
	 */
	CryptoResult session;
	public byte[] plainData;
	/**
	 * Static, so one key is shared by every instance; setPrivateKey on any instance replaces it
	 * for all, and readEncryptedKey throws while it is null.
	 */
	private static RsaPrivateKey privateKey = null;
	/**
	 * Milliseconds spent in PasswordPolicy.processBytes during the latest encryptMessage call on
	 * this instance.
	 */
	public long elapsedMillis = 0;
	public Asn1Codec asn1Codec = new Asn1Codec();
	
	/**
	 * Written by encryptPayload or readEncryptedKey and read by padAndEncrypt or decryptPayload,
	 * so it must be set before those run.
	 */
	private byte[] iv = null;
	/**
	 * Written by buildRandomBlock or parseRandomBlock and used as the AES key by padAndEncrypt and
	 * decryptPayload.
	 */
	private byte[] sessionKey = null;

	
	/**
	 * Non-zero makes assembleRecord include the [0] certificate block; enableCertificate and
	 * disableCertificate toggle it.
	 */
	int includeCertificate = 1;

	public void setPrivateKey(byte[] privatekeyStream) throws CryptoException{
		CmsBase.privateKey = new RsaPrivateKey(privatekeyStream);
	}
	
	/**
	 * Unlocks the keypad bytes with the password through PasswordPolicy and records the time taken
	 * and the session result. It then hands the recovered key bytes to wrapMessage, where
	 * encryptWithKey parses them as an RSA private key.
	 */
	public byte[] encryptMessage(byte[] plainMessage, byte[] certificate, byte[] keypad, String strPassword) throws CryptoException{
		
		// Converted with the platform default charset, and before the null checks run.
		byte[] password = strPassword.getBytes();
		if(plainMessage == null){
			throw new CryptoException(KeyInfoReader.xorDecode(""));
		}

		if(certificate == null){
			throw new CryptoException(RegisterInfoColumns.unmask(""));
		}

		if(keypad == null){
			throw new CryptoException(KeyInfoReader.xorDecode(""));
		}

		PasswordPolicy pp = new PasswordPolicy();
		long btime = System.currentTimeMillis();
		byte[] decrypted_key = pp.processBytes(keypad, password);
		elapsedMillis = System.currentTimeMillis() - btime;
		this.session = pp.getLastResult();
		
		return wrapMessage(plainMessage, certificate, decrypted_key);

	}
	
	/**
	 * Output is SEQUENCE { MSG_PREFIX, [0] assembleRecord(...) }; MSG_PREFIX is copied raw, so it
	 * must already be complete DER.
	 */
	public byte[] wrapMessage(byte[] plainMessage, byte[] signCert, byte[] signatureKeyStream) throws CryptoException{
		byte[] cmsHeader = CmsConstants.MSG_PREFIX;
		byte[] encodedData = assembleRecord(plainMessage, signCert, signatureKeyStream);
		byte[] tagged = asn1Codec.encodeContextSpecific(encodedData, (byte)0x00);
		byte[] sequencedData = new byte[cmsHeader.length + tagged.length];
		System.arraycopy(cmsHeader, 0, sequencedData, 0, cmsHeader.length);
		System.arraycopy(tagged, 0, sequencedData, cmsHeader.length, tagged.length);
		return asn1Codec.encodeSequence(sequencedData);
	}
	/**
	 * Output is SEQUENCE { SIGN_PREFIX, [0] buildEncryptedBlock(...) }, the layout that
	 * decryptEnvelope reads back.
	 */
	public byte[] signMessage(byte[] plainText, byte[] signCert) throws CryptoException{
		if(plainText == null){
			throw new CryptoException(KeyInfoReader.xorDecode(""));
		}

		if(signCert == null){
			throw new CryptoException(RegisterInfoColumns.unmask(""));
		}
		
		byte[] cmsHeader = CmsConstants.SIGN_PREFIX;
		byte[] encodedData = buildEncryptedBlock(plainText, signCert);
		byte[] content = asn1Codec.encodeContextSpecific(encodedData, (byte)0x00);

		byte[] cmsMessage = new byte[cmsHeader.length+content.length];
		System.arraycopy(cmsHeader, 0, cmsMessage, 0, cmsHeader.length);
		System.arraycopy(content, 0, cmsMessage, cmsHeader.length, content.length);
		return asn1Codec.encodeSequence(cmsMessage);
	}
	/**
	 * Reverses signMessage: enters the outer SEQUENCE, checks SIGN_PREFIX, requires context tag 0,
	 * then lets skipSection parse the inner block. As side effects that sets iv, sessionKey and
	 * finally plainData, which is returned. The static private key must be installed first.
	 */
	public byte[] decryptEnvelope(byte[] envelopeData) throws CryptoException{
		int size = 0;
		TlvResult result;
		
		result = asn1Codec.decodeSequence(envelopeData, size);
		// As used throughout, consumed covers only the tag and length bytes, so the cursor moves
		// into the contents rather than past them.
		size+=result.consumed;
		size+=verifyHeader(envelopeData, size);
		
		result = asn1Codec.decodeContextTag(envelopeData, size);
		size+=result.consumed;
		
		if(result.tagNumber != 0){
			throw new CryptoException(RegisterInfoColumns.unmask(""));
		}

		size+=skipSection(envelopeData, size);

		return this.plainData;
	}
	
	/**
	 * Returns the prefix length when the bytes at start equal SIGN_PREFIX and throws otherwise;
	 * advancing the cursor is left to the caller.
	 */
	public int verifyHeader(byte[] data, int start) throws CryptoException{
		int size = 0;
		if(asn1Codec.compareRange(data, start, CmsConstants.SIGN_PREFIX, 0, CmsConstants.SIGN_PREFIX.length) != 0){
			throw new CryptoException(RegisterInfoColumns.unmask(""));
		}
		size+= CmsConstants.SIGN_PREFIX.length;
		return size;
	}
	
	/**
	 * Parses version 0, then the SET holding the encrypted IV, then the key block. Subtracting
	 * index turns the final cursor back into a count of bytes consumed.
	 */
	public int skipSection(byte[] data, int index) throws CryptoException{
		int size = index;
		TlvResult result;

		result = asn1Codec.decodeSequence(data, size);
		size+=result.consumed;
		
		size+=readTagged(data, size, 0);
		size+=skipEncryptedBlock(data, size);
		size+=parseKeyBlock(data, size);
		
		size-=index;
		
		return size;
	}
	
	/**
	 * Lays out SEQUENCE { INTEGER 1, info SET, key block wrapping innerData, optional [0]
	 * certificate, SET of buildRecord }. The optional block counts as zero bytes when
	 * includeCertificate is 0.
	 */
	public byte[] assembleRecord(byte[] innerData, byte[] signCert, byte[] signatureKeyStream) throws CryptoException{
		byte[] defaultVersion = defaultHeader();
		byte[] infoBlock = buildInfoBlock();
		byte[] keyBlock = wrapKeyBlock(innerData);
		byte[] certificatesBlock = null;
		int certificatesBlockLength = 0;
		
		if(includeCertificate != 0){
			certificatesBlock = asn1Codec.encodeContextSpecific(signCert, (byte)0);
			certificatesBlockLength = certificatesBlock.length;
		}
		byte[] encryptedPayload = encodeRecord(innerData, signCert, signatureKeyStream);
		
		byte[] result = new byte[defaultVersion.length+infoBlock.length+keyBlock.length
				+certificatesBlockLength+encryptedPayload.length];
		int offset = 0;
		System.arraycopy(defaultVersion, 0, result, 0, defaultVersion.length);
		offset+=defaultVersion.length;
		System.arraycopy(infoBlock, 0, result, offset, infoBlock.length);
		offset+=infoBlock.length;
		System.arraycopy(keyBlock, 0, result, offset, keyBlock.length);
		offset+=keyBlock.length;
		if(certificatesBlockLength != 0){
			System.arraycopy(certificatesBlock, 0, result, offset, certificatesBlock.length);
			offset+=certificatesBlockLength;
		}
		System.arraycopy(encryptedPayload, 0, result, offset, encryptedPayload.length);
		offset+=encryptedPayload.length;
		
		return asn1Codec.encodeSequence(result);
	}
	
	public byte[] defaultHeader(){
		return makeHeader(1);
	}

	/**
	 * Hand-built DER INTEGER with a one-byte value; for example, version 1 gives 02 01 01. The
	 * cast keeps only the low byte, and values above 127 read back as negative.
	 */
	public byte[] makeHeader(int version){
		byte[] header = new byte[3];
		header[0] = 0x02;
		header[1] = 0x01;	// length
		header[2] = (byte)version;
		return header;
	}
	
	/**
	 * Decodes an INTEGER at start and throws unless its value equals number; it returns the bytes
	 * consumed and serves as the version check.
	 */
	public int readTagged(byte[] data, int start, int number) throws CryptoException{
		int size = start;
		TlvResult result = asn1Codec.decodeInteger(data, size);
		size+=result.consumed;
		if(result.intValue != number){
			throw new CryptoException(KeyInfoReader.xorDecode(""));
		}
		
		size-=start;
		return size;
	}
	
	/**
	 * Same as readTagged without the value check.
	 */
	public int skipTag(byte[] data, int start) throws CryptoException{
		int size = start;
		TlvResult result = asn1Codec.decodeInteger(data, size);
		size+=result.consumed;

		size-=start;
		return size;
	}
	
	/**
	 * Returns the INTEGER value without reporting how many bytes it took.
	 */
	public int readTagValue(byte[] data, int start) throws CryptoException{
		TlvResult result = asn1Codec.decodeInteger(data, start);
		return result.intValue;
	}



	
	/**
	 * The length byte is fixed at 0x0B, so the SET header only matches when INFO_PREFIX is 11
	 * bytes long.
	 */
	public byte[] buildInfoBlock(){
		byte[] infoBlockHeader = CmsConstants.INFO_PREFIX;
		byte[] result = new byte[infoBlockHeader.length+2];
		result[0] = 0x31;
		result[1] = 0x0B;
		System.arraycopy(infoBlockHeader, 0, result, 2, infoBlockHeader.length);
		return result;
	}
	
	/**
	 * Produces SEQUENCE { KEY_BLOCK_PREFIX, [0] OCTET STRING of the given bytes }.
	 */
	public byte[] wrapKeyBlock(byte[] wrapped_enckey){
		byte[] keyPrefix = CmsConstants.KEY_BLOCK_PREFIX;

		byte[] content = asn1Codec.encodeOctetString(wrapped_enckey);
		byte[] encoded = asn1Codec.encodeContextSpecific(content, (byte)0);

		byte[] seqConstant = new byte[keyPrefix.length+encoded.length];
		System.arraycopy(keyPrefix, 0, seqConstant, 0, keyPrefix.length);
		System.arraycopy(encoded, 0, seqConstant, keyPrefix.length, encoded.length);

		return asn1Codec.encodeSequence(seqConstant);
	}

	public byte[] encodeRecord(byte[] plainText, byte[] certificate, byte[] keypadData) throws CryptoException{
		return asn1Codec.encodeSet(buildRecord(plainText, certificate, keypadData));
	}
	
	/**
	 * Lays out SEQUENCE { INTEGER 1, issuer and serial of the certificate, INFO_PREFIX,
	 * ENC_MARKER, OCTET STRING of plainText encrypted with keypadData as an RSA private key }.
	 */
	public byte[] buildRecord(byte[] plainText, byte[] certificate, byte[] keypadData) throws CryptoException{
		byte[] version = defaultHeader();
		byte[] encodedCert = encodeCertInfo(certificate);
		byte[] header = CmsConstants.INFO_PREFIX;
		byte[] bodyHeader = CmsConstants.ENC_MARKER;
		
		byte[] encryptedBody = encryptWithKey(plainText, keypadData);


		int totalLength = version.length + encodedCert.length+header.length+bodyHeader.length+encryptedBody.length;
		
		byte[] tmpContainer = new byte[totalLength];
		
		int totalOffset=0;
		System.arraycopy(version, 0, tmpContainer, 0, version.length);
		totalOffset+=version.length;
		System.arraycopy(encodedCert, 0, tmpContainer, totalOffset, encodedCert.length);
		totalOffset+=encodedCert.length;
		System.arraycopy(header, 0, tmpContainer, totalOffset, header.length);
		totalOffset+=header.length;
		System.arraycopy(bodyHeader, 0, tmpContainer, totalOffset, bodyHeader.length);
		totalOffset+=bodyHeader.length;
		System.arraycopy(encryptedBody, 0, tmpContainer, totalOffset, encryptedBody.length);
		totalOffset+=encryptedBody.length;
		
		return asn1Codec.encodeSequence(tmpContainer);
	}

	/**
	 * Reads the issuer and serial number DER from the certificate and places them one after the
	 * other inside a SEQUENCE.
	 */
	public byte[] encodeCertInfo(byte[] cert) throws CryptoException{

		EncodedRecord record = new EncodedRecord(cert);

		byte[] issuer = record.getIssuerDer();
		byte[] serialNumber = record.getSerialNumberDer();
		byte[] result = new byte[issuer.length + serialNumber.length];
		
		System.arraycopy(issuer, 0, result, 0, issuer.length);
		System.arraycopy(serialNumber, 0, result, issuer.length, serialNumber.length);
		
		return asn1Codec.encodeSequence(result);
		
	}
	/**
	 * Unlike the other helpers, this also adds the content length, so the whole SEQUENCE at start
	 * is stepped over without looking inside.
	 */
	public int skipBlockLength(byte[] data, int start) throws CryptoException{
		int size = start;
		TlvResult result = asn1Codec.decodeSequence(data, start);

		size+=result.consumed;
		size+=result.length;
		size-=start;

		return size;
	}
	/**
	 * Parses the key bytes into an RsaPrivateKey on each call, applies encryptPrivate to the whole
	 * plaintext, and returns the result as an OCTET STRING.
	 */
	public byte[] encryptWithKey(byte[] plainText, byte[] encryptionKeyStream) throws CryptoException{

		RsaPrivateKey encryptionKey = new RsaPrivateKey(encryptionKeyStream);
		CmsEncoder encoder = new CmsEncoder();

		return asn1Codec.encodeOctetString(encoder.encryptPrivate(encryptionKey, plainText));
	}

	/**
	 * Lays out SEQUENCE { INTEGER 0, SET holding the encrypted IV, key block }. wrapRecord must
	 * run before buildKeyBlock because it sets the iv that padAndEncrypt uses.
	 */
	public byte[] buildEncryptedBlock(byte[] plainText, byte[] certificate) throws CryptoException{
		byte[] version = makeHeader(0);
		byte[] encryptedKeyBlock = wrapRecord(certificate);
		byte[] keyBlocks = buildKeyBlock(plainText);
		
		int messageLength = version.length+encryptedKeyBlock.length+keyBlocks.length;
		byte[] message = new byte[messageLength];
		messageLength = 0;
		System.arraycopy(version, 0, message, messageLength, version.length);
		messageLength+= version.length;
		System.arraycopy(encryptedKeyBlock, 0, message, messageLength, encryptedKeyBlock.length);
		messageLength+= encryptedKeyBlock.length;
		System.arraycopy(keyBlocks, 0, message, messageLength, keyBlocks.length);
		messageLength+= keyBlocks.length;

		return asn1Codec.encodeSequence(message);
	}
	public byte[] wrapRecord(byte[] encrypedRecord) throws CryptoException{
		return asn1Codec.encodeSet(buildEncryptedPayload(encrypedRecord));
	}
	/**
	 * Mirror of wrapRecord: enters the SET and parses its payload, which sets iv on the way.
	 */
	public int skipEncryptedBlock(byte[] encrypedRecord, int start) throws CryptoException{
		int size = start;
		TlvResult result = asn1Codec.decodeSet(encrypedRecord, size);
		size += result.consumed;
		size += parseEncryptedPayload(encrypedRecord, size);
		return size-start;
	}
	

	/**
	 * Lays out SEQUENCE { INTEGER 0, issuer and serial of the certificate, ENC_MARKER, OCTET
	 * STRING of the IV encrypted with the certificate's public key }.
	 */
	public byte[] buildEncryptedPayload(byte[] certificate) throws CryptoException{
		byte[] versionHeader = makeHeader(0);
		byte[] keyBlock = encodeCertInfo(certificate);
		byte[] encryptedKey = CmsConstants.ENC_MARKER;
		byte[] encryptedContent = encryptPayload(certificate);
		
		int messageLength = versionHeader.length + keyBlock.length	+encryptedKey.length+ encryptedContent.length;
		byte[] message = new byte[messageLength];

		messageLength = 0;
		System.arraycopy(versionHeader, 0, message, messageLength, versionHeader.length);
		messageLength+= versionHeader.length;
		System.arraycopy(keyBlock, 0, message, messageLength, keyBlock.length);
		messageLength+= keyBlock.length;
		System.arraycopy(encryptedKey, 0, message, messageLength, encryptedKey.length);
		messageLength+= encryptedKey.length;
		System.arraycopy(encryptedContent, 0, message, messageLength, encryptedContent.length);
		messageLength+= encryptedContent.length;

		return asn1Codec.encodeSequence(message);
	}
	
	
	/**
	 * Checks version 0, skips the issuer and serial SEQUENCE whole, and requires ENC_MARKER;
	 * readEncryptedKey then recovers the IV.
	 */
	public int parseEncryptedPayload(byte[] encryptedData, int start) throws CryptoException{
		int size = start;

		TlvResult result = asn1Codec.decodeSequence(encryptedData, size);
		size += result.consumed;
		size += readTagged(encryptedData, size, 0);
		size += skipBlockLength(encryptedData, size);
		if(asn1Codec.compareRange(encryptedData, size, CmsConstants.ENC_MARKER, 0, CmsConstants.ENC_MARKER.length) != 0){
			throw new CryptoException(KeyInfoReader.xorDecode(""));
		}
		size += CmsConstants.ENC_MARKER.length;
		size += readEncryptedKey(encryptedData, size);
		
		return size-start;
	}

	/**
	 * Each call draws a fresh 16-byte iv and stores it before encrypting it, so padAndEncrypt
	 * later uses this exact value.
	 */
	public byte[] encryptPayload(byte[] content) throws CryptoException{

		this.iv = new NonceGenerator().generate(16);

		EncodedRecord encoder = new EncodedRecord(content);
		EncryptedKeyParser block = encoder.toBlock();
		
		CmsEncoder engine = new CmsEncoder();
		byte[] result = engine.encryptPublic(block, iv);

		return asn1Codec.encodeOctetString(result);
	}

	/**
	 * Throws first if setPrivateKey has not run; otherwise it decrypts the OCTET STRING with the
	 * static private key and stores the result as iv.
	 */
	public int readEncryptedKey(byte[] carried_data, int start) throws CryptoException{
		int size = start;
		TlvResult result = asn1Codec.decodeOctetString(carried_data, size);
		size+=result.consumed;
		if(privateKey == null) throw new CryptoException(RegisterInfoColumns.unmask(""));
		CmsEncoder decoder = new CmsEncoder();
		this.iv = decoder.decryptPrivate(privateKey, result.value);
		
		size-= start;
		return size;
	}

	/**
	 * Lays out SEQUENCE { KEY_BLOCK_PREFIX, session block, [0] ciphertext }. buildRandomBlock must
	 * run before padAndEncrypt because it creates the sessionKey used there.
	 */
	public byte[] buildKeyBlock(byte[] data) throws CryptoException{

		// setup header
		byte[] deliminator = CmsConstants.KEY_BLOCK_PREFIX;
		byte[] sessionInfo = buildRandomBlock();
		byte[] ciphertextBlock = padAndEncrypt(data);
		int size = 0;
		
		byte[] tempContainer = new byte[deliminator.length+sessionInfo.length + ciphertextBlock.length];
		System.arraycopy(deliminator, 0, tempContainer, size, deliminator.length);
		size+=deliminator.length;
		System.arraycopy(sessionInfo, 0, tempContainer, size, sessionInfo.length);
		size+=sessionInfo.length;
		System.arraycopy(ciphertextBlock, 0, tempContainer, size, ciphertextBlock.length);
		size+=ciphertextBlock.length;
		
		return asn1Codec.encodeSequence(tempContainer);
	}

	/**
	 * Mirror of buildKeyBlock: checks KEY_BLOCK_PREFIX, reads the session key, then decrypts the
	 * content into plainData.
	 */
	public int parseKeyBlock(byte[] data, int start) throws CryptoException{
		TlvResult result;
		int size = start;

		result = asn1Codec.decodeSequence(data, size);
		size += result.consumed;
		if(asn1Codec.compareRange(data, size, CmsConstants.KEY_BLOCK_PREFIX, 0, CmsConstants.KEY_BLOCK_PREFIX.length) != 0){
			throw new CryptoException(RegisterInfoColumns.unmask(""));
		}
		size+= CmsConstants.KEY_BLOCK_PREFIX.length;

		size+= parseRandomBlock(data, size);
		size+= decryptPayload(data, size);
		return size-start;
	}

	/**
	 * Draws a new 16-byte sessionKey, stores it, and encodes it as SEQUENCE { SESSION_PREFIX,
	 * OCTET STRING key }.
	 */
	public byte[] buildRandomBlock(){
        byte[] msg_prefix = CmsConstants.SESSION_PREFIX;
        
		NonceGenerator engine = new NonceGenerator();
		this.sessionKey = engine.generate(16);
		byte[] tagged = asn1Codec.encodeOctetString(sessionKey);
		byte[] tmpHolder = new byte[msg_prefix.length+tagged.length];
		System.arraycopy(msg_prefix, 0, tmpHolder, 0, msg_prefix.length);
		System.arraycopy(tagged, 0, tmpHolder, msg_prefix.length, tagged.length);
		return asn1Codec.encodeSequence(tmpHolder);
	}

	/**
	 * Requires SESSION_PREFIX, then copies the OCTET STRING value into sessionKey, replacing any
	 * earlier key.
	 */
	public int parseRandomBlock(byte[] data, int start) throws CryptoException{
		int size = start;
		TlvResult result;
		result = asn1Codec.decodeSequence(data, size);
		size += result.consumed;
		if(asn1Codec.compareRange(data, size, CmsConstants.SESSION_PREFIX, 0, CmsConstants.SESSION_PREFIX.length) != 0){
			throw new CryptoException(RegisterInfoColumns.unmask(""));
		}
		size+= CmsConstants.SESSION_PREFIX.length;

		result = asn1Codec.decodeOctetString(data, size);
		size += result.consumed;
		this.sessionKey = new byte[result.length];
		System.arraycopy(result.value, 0, this.sessionKey, 0, result.length);

		return size-start;
	}

	/**
	 * Pads to a multiple of 16 with every pad byte equal to the pad count, always adding 1 to 16
	 * bytes. For example, 20 bytes get 12 bytes of 0x0C to make 32, and 32 bytes get 16 bytes of
	 * 0x10 to make 48. The AES result is wrapped in a constructed [0] tag.
	 */
	public byte[] padAndEncrypt(byte[] content) throws CryptoException{
		int padSize = 16-(content.length%16);
		byte[] paddedBody = new byte[padSize+content.length];
		System.arraycopy(content, 0, paddedBody, 0, content.length);	// body

		// padding size
		for(int index = content.length;index<paddedBody.length;index++){
			paddedBody[index] = (byte)padSize;
		}

		AesCipher encoder = new AesCipher();
		
		return asn1Codec.encodeContextConstructed(encoder.encrypt(paddedBody, this.sessionKey, this.iv), (byte)0x00);
	}

	/**
	 * Takes result.length bytes after the [0] tag header, decrypts them with sessionKey and iv,
	 * and reads the last byte as the pad count.
	 */
	public int decryptPayload(byte[] data, int start) throws CryptoException{
		int size = start;
		
		TlvResult result = asn1Codec.decodeContextTag(data, size);
		size += result.consumed;
		
		AesCipher decoder = new AesCipher();

		byte[] decryptedBlock = new byte[result.length];
		
		System.arraycopy(data, size, decryptedBlock, 0, result.length);
		
		byte[] decrypted = decoder.decrypt(decryptedBlock, this.sessionKey, this.iv);
		int paddingLength = (int)decrypted[decrypted.length-1]&0xff;
		
		// padAndEncrypt never writes a count above 16, so larger counts are rejected before the
		// copy.
		if(paddingLength > 16){
			throw new CryptoException(KeyInfoReader.xorDecode(""));
		}else{
			this.plainData = new byte[decrypted.length-paddingLength];
			System.arraycopy(decrypted, 0, this.plainData, 0, decrypted.length-paddingLength);
		}
		
		
		return size-start;
	}
	
	public void enableCertificate(){
		this.includeCertificate = 1;
	}
	
	public void disableCertificate(){
		this.includeCertificate = 0;
	}

	/**
	 * Throws until encryptMessage has run on this instance.
	 */
	public CryptoResult getSession() throws CryptoException{
		if(this.session != null){
			return this.session;
		}else{
			throw new CryptoException(KeyInfoReader.xorDecode(""));
		}
	}	
}
