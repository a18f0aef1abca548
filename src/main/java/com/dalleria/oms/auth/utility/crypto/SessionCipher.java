/*
 * Holds one session's key material: a native key agreement fills a 128-byte public key and shared
 * secret, and SHA-1 chaining derives an AES key, IV and MAC key from that secret.
 * computeSharedSecret must run before encrypt or decrypt, since only deriveKeys writes the key and
 * IV they use. encrypt adds block padding before AES and decrypt strips it. Both log exceptions
 * and return null instead of throwing.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.auth.db.AuthenticatorState;

public class SessionCipher {
	public static final int HASH_KEY_LEN = 20;
	public static final int SHARED_SECRET_LEN = 128;
	public static final int AES_IV_LEN = 16;
	public static final int AES_KEY_LEN = 16;

	public byte[] sharedSecret;
	public byte[] aesKey;
	public byte[] aesIv;
	public byte[] macKey;

	public SessionCipher() {
		sharedSecret = new byte[SHARED_SECRET_LEN];
		aesKey = new byte[AES_KEY_LEN];
		aesIv = new byte[AES_IV_LEN];
		macKey = new byte[HASH_KEY_LEN];
	}

	public byte[] getPublicKey() {
		byte[] pubKey = new byte[SHARED_SECRET_LEN];
		KSNative.nativeGetDHPubKey(pubKey);
		return pubKey;
	}

	public byte[] computeSharedSecret(byte[] peerKey) {
		KSNative.nativeGetDHK(sharedSecret, peerKey);
		deriveKeys();
		return sharedSecret;
	}

	public byte[] encrypt(byte[] plaintext) {
		// Padding always adds 1 to 16 bytes, each equal to the count. A 5-byte input gets 11 bytes
		// of value 11, and a 16-byte input gets a full extra block of 16s.
		int paddingLen = 16 - plaintext.length % 16;
		byte[] padded = new byte[plaintext.length + paddingLen];
		System.arraycopy(plaintext, 0, padded, 0, plaintext.length);

		for (int i = 0; i < paddingLen; i++) {
			padded[plaintext.length + i] = (byte) paddingLen;
		}

		byte[] ciphertext;

		try {
			AesCipher cipher = new AesCipher();
			ciphertext = cipher.encrypt(padded, aesIv, aesKey);
		} catch (Exception e) {
			DebugLog.error(e.toString());
			ciphertext = null;
		}

		return ciphertext;
	}

	public byte[] decrypt(byte[] ciphertext) {
		byte[] plaintext = null;

		try {
			AesCipher cipher = new AesCipher();
			byte[] decrypted = cipher.decrypt(ciphertext, aesIv, aesKey);
			// The last decrypted byte gives the number of padding bytes to drop from the end.
			int padLen = decrypted[decrypted.length - 1];

			if (padLen > 16) {
				DebugLog.error(AuthenticatorState.decode(""));
			}

			plaintext = new byte[decrypted.length - padLen];
			System.arraycopy(decrypted, 0, plaintext, 0, decrypted.length - padLen);
		} catch (Exception e) {
			DebugLog.error(e.toString());
		}

		return plaintext;
	}

	/**
	 * Hashes the secret, then hashes each hash again, giving 60 bytes: bytes 0-15 become the AES
	 * key, 16-31 the IV and 32-51 the MAC key. One hasher serves all three digests because digest
	 * resets it after each call.
	 */
	private void deriveKeys() {
		Sha1Digest hasher = new Sha1Digest();
		byte[] hash1 = hasher.digest(sharedSecret);
		byte[] hash2 = hasher.digest(hash1);
		byte[] hash3 = hasher.digest(hash2);

		byte[] allKeys = new byte[HASH_KEY_LEN * 3];
		System.arraycopy(hash1, 0, allKeys, 0, HASH_KEY_LEN);
		System.arraycopy(hash2, 0, allKeys, HASH_KEY_LEN, HASH_KEY_LEN);
		System.arraycopy(hash3, 0, allKeys, HASH_KEY_LEN * 2, HASH_KEY_LEN);

		System.arraycopy(allKeys, 0, aesKey, 0, AES_KEY_LEN);
		System.arraycopy(allKeys, AES_KEY_LEN, aesIv, 0, AES_IV_LEN);
		System.arraycopy(allKeys, AES_KEY_LEN * 2, macKey, 0, HASH_KEY_LEN);
	}
}
