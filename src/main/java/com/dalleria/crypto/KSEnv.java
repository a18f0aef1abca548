/*
 * Builds an envelope around an identifier and random bytes. encodeHashContent wraps the two in a
 * DER SEQUENCE, and encodeEncryptedContent pads that to 16-byte blocks and CBC-encrypts it through
 * KSSeed. The key is a fresh 16-byte random key, which is then encrypted with the certificate's
 * public key through KSCrypto.encode. The result is the encrypted key followed by the ciphertext.
 * cmsEnv instead calls native code and writes into the static buffer that every call shares.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class KSEnv {
	static byte[] buffer = new byte[100000];

	public static void setBufSize(int buffersize) {
		// Replaces the shared buffer, which affects all later cmsEnv calls.
		buffer = new byte[buffersize];
	}

	public static int getBufSize() {
		return buffer.length;
	}

	public byte[] envlopeIdAndRandom(String identifier, byte[] randomByte, byte[] certData) throws RSKSWException {
		if (identifier == null) {
			throw new RSKSWException(KSDer.decodeString(""));
		}
		if (randomByte == null) {
			throw new RSKSWException(RSKSWException.decodeString(""));
		}
		if (certData == null) {
			throw new RSKSWException(KSDer.decodeString(""));
		}
		byte[] hashContent = this.encodeHashContent(identifier.getBytes(), randomByte);
		byte[] symKey = new KSRand().getRand(16);
		byte[] iv = new byte[16];
		byte[] encryptedContent = this.encodeEncryptedContent(hashContent, iv, symKey);
		KSX509Util certificate = new KSX509Util(certData);
		byte[] asym_rsa_enc_key = KSCrypto.encode(symKey, certificate.getPublickeyDer(), 1);
		byte[] dest = new byte[asym_rsa_enc_key.length + encryptedContent.length];
		System.arraycopy(asym_rsa_enc_key, 0, dest, 0, asym_rsa_enc_key.length);
		System.arraycopy(encryptedContent, 0, dest, asym_rsa_enc_key.length, encryptedContent.length);
		return dest;
	}

	/**
	 * Gets the random bytes from the private key with KSPkcs8Util and then delegates to the
	 * three-argument form. keyPassword must not be null.
	 */
	public byte[] envlopeIdAndRandom(String identifier, byte[] certData, byte[] keyData, String keyPassword) throws RSKSWException {
		KSPkcs8Util pkey = new KSPkcs8Util();
		byte[] randomByte = pkey.getRandom(keyData, keyPassword.getBytes());
		return this.envlopeIdAndRandom(identifier, randomByte, certData);
	}

	public byte[] encodeEncryptedContent(byte[] hashContent, byte[] iv, byte[] symKey) throws RSKSWException {
		// paddingSize is always 1 to 16, and each pad byte holds that count. An input of 30 bytes
		// gets 2 bytes of 0x02, and an input of 32 bytes gets a full extra block of 0x10.
		int paddingSize = 16 - hashContent.length % 16;
		byte[] hashContentToEnc = new byte[hashContent.length + paddingSize];
		System.arraycopy(hashContent, 0, hashContentToEnc, 0, hashContent.length);
		for (int i = hashContent.length; i < hashContentToEnc.length; ++i) {
			hashContentToEnc[i] = (byte)paddingSize;
		}
		return new KSSeed().CBCEncrypt(hashContentToEnc, iv, symKey);
	}

	public byte[] encodeHashContent(byte[] identifier, byte[] randomByte) {
		// Every length is written as a single short-form byte, so this layout holds only while 5 +
		// identifier + random stays below 128. For example, a 3-byte identifier and 20 random
		// bytes give a 30-byte array with a SEQUENCE length of 28.
		byte[] hashContent = new byte[7 + identifier.length + randomByte.length];
		int index = 0;
		hashContent[index++] = KSDer.DERTYPE_SEQUENCE;
		hashContent[index++] = (byte)(5 + identifier.length + randomByte.length);
		hashContent[index++] = KSDer.DERTYPE_PRINTABLESTRING;
		hashContent[index++] = (byte)identifier.length;
		System.arraycopy(identifier, 0, hashContent, index, identifier.length);
		index += identifier.length;
		hashContent[index++] = KSDer.DERTYPE_BITSTRING;
		hashContent[index++] = (byte)(randomByte.length + 1);
		// This is the BIT STRING unused-bits byte, which is zero because whole bytes follow.
		hashContent[index++] = 0;
		System.arraycopy(randomByte, 0, hashContent, index, randomByte.length);
		index += randomByte.length;
		return hashContent;
	}

	public static byte[] cmsEnv(byte[] data, byte[] EnvelopedData) throws RSKSWException {
		// A negative native result becomes an exception. Otherwise that many bytes are copied out
		// of the shared buffer.
		int ret = KSNative.getInstance().cmsEnv(buffer, data, data.length, EnvelopedData, EnvelopedData.length);
		if (ret < 0) {
			throw new RSKSWException(ret);
		}
		byte[] toret = new byte[ret];
		System.arraycopy(buffer, 0, toret, 0, ret);
		return toret;
	}
}
