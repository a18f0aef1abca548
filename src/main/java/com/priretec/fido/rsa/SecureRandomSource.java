package com.priretec.fido.rsa;

import com.priretec.fido.uaf.exception.TlvException;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Random bytes, hashes, key wrapping and the key/signature operations of the authenticator, by UAF algorithm:
 * signature algorithms 1 and 2 are ECDSA (raw r||s, DER), 3 and 4 RSA; key encodings 0x100 and 0x102 are raw.
 */
public class SecureRandomSource {
	private static final SecureRandom random = new SecureRandom();

	private static boolean isRsa(short algorithm) {
		return algorithm == 3 || algorithm == 4;
	}

	public static void fillRandom(byte[] bytes) throws TlvException {
		random.nextBytes(bytes);
	}

	public static void nextBytes(byte[] bytes) throws TlvException {
		fillRandom(bytes);
	}

	public static void generateRandom(byte[] bytes) throws TlvException {
		fillRandom(bytes);
	}

	public static byte[] hash(byte[] data) throws TlvException {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (Exception e) {
			throw new TlvException(e.getMessage());
		}
	}

	public static KeyPair generateKeyPair(short algorithm) throws TlvException {
		return isRsa(algorithm) ? RsaKeyUtil.generateKeyPair() : EcdsaSigning.generateKeyPair();
	}

	public static PrivateKey loadPrivateKey(byte[] keyBytes, short algorithm) throws TlvException {
		return isRsa(algorithm) ? RsaKeyUtil.decodePrivateKey(keyBytes) : EcdsaSigning.parsePrivateKey(keyBytes);
	}

	public static PrivateKey toPrivateKey(byte[] keyBlob, short algorithm) throws TlvException {
		return loadPrivateKey(keyBlob, algorithm);
	}

	public static byte[] sign(PrivateKey key, byte[] data, short algorithm) throws TlvException {
		if (isRsa(algorithm)) {
			return RsaKeyUtil.sign(data, key);
		}
		byte[] der = EcdsaSigning.sign(data, key);
		return algorithm == 1 ? EcdsaSigning.decodeSignature(der) : der;
	}

	public static byte[] encodePublicKey(PublicKey key, short encoding, short algorithm) throws TlvException {
		byte[] der = key.getEncoded();
		if (encoding != 0x100 && encoding != 0x102) {
			return der;
		}
		return isRsa(algorithm) ? RsaKeyUtil.extractRawPublicKey(der) : EcdsaSigning.extractPublicKeyBits(der);
	}

	/** The attestation data carried by a command's attachment. */
	public static byte[] toAttestation(byte[] attachment) throws TlvException {
		if (attachment == null || attachment.length == 0) {
			throw new TlvException();
		}
		return Arrays.copyOf(attachment, attachment.length);
	}

	/** AES-CBC under SHA-256(key); the random IV leads the result. */
	public static byte[] encrypt(byte[] key, byte[] value) throws TlvException {
		byte[] iv = new byte[16];
		fillRandom(iv);
		byte[] body = crypt(Cipher.ENCRYPT_MODE, value, key, iv);
		byte[] out = Arrays.copyOf(iv, iv.length + body.length);
		System.arraycopy(body, 0, out, iv.length, body.length);
		return out;
	}

	public static byte[] decrypt(byte[] key, byte[] value) throws TlvException {
		if (value == null || value.length < 16) {
			throw new TlvException();
		}
		return crypt(Cipher.DECRYPT_MODE, Arrays.copyOfRange(value, 16, value.length), key, Arrays.copyOf(value, 16));
	}

	public static byte[] unwrap(byte[] wrapped, byte[] key) throws TlvException {
		return decrypt(key, wrapped);
	}

	private static byte[] crypt(int mode, byte[] data, byte[] key, byte[] iv) throws TlvException {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(hash(key), "AES"), new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (TlvException e) {
			throw e;
		} catch (Exception e) {
			throw new TlvException(e.getMessage());
		}
	}
}
