/*
 * Wraps JCA ciphers for an embedded RSA key pair and a caller-supplied AES key, and also produces
 * secure random bytes. Each public method logs entry and exit, catches any exception, and reports
 * failure by returning null instead of throwing, so callers must null-check every result. RSA uses
 * PKCS#1 v1.5 padding with keys parsed from encoded bytes on each call. AES uses CBC with PKCS5
 * padding and an IV that getIv rebuilds the same way on each call, so aesEncrypt output decrypts
 * with aesDecrypt under the same key.
 */
package com.dalleria.oms.bioserver;

import android.util.Base64;

import com.priretec.fido.codec.ByteCodec;
import com.dalleria.common.logger.OnePassLogger;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.dalleria.oms.asm.utility.StringDecoder;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BioServerCrypto {
	private static final String charsetName = "UTF-8";
	private static final String aesAlgorithm = "AES";
	private static final String aesTransformation = "AES/CBC/PKCS5Padding";
	private static final String rsaTransformation = "RSA/ECB/PKCS1Padding";
	private static final String logTag = "BioServerCrypto";
	private static final String primaryHiddenValue = "";
	private static final String secondaryHiddenValue = "";

	/**
	 * Returns PKCS#8-encoded private key bytes, decoded from URL-safe Base64; rsaDecrypt parses
	 * them through PKCS8EncodedKeySpec, so bytes in any other encoding fail there and yield null.
	 */
	private static byte[] getPrivateKeyBytes() {
		return Base64URLHelper.decode("");
	}

	/**
	 * Returns X.509-encoded public key bytes for rsaEncrypt; rsaDecrypt can recover what
	 * rsaEncrypt produced only if this array and the private key bytes form one key pair.
	 */
	private static byte[] getPublicKeyBytes() {
		return Base64URLHelper.decode("");
	}

	/**
	 * Encrypts a single block with the public key. PKCS#1 v1.5 padding takes 11 bytes, so with a
	 * 2048-bit key at most 256 - 11 = 245 input bytes fit. Longer input makes doFinal throw, which
	 * is caught, and the method returns null. Null input returns null at once, but an empty array
	 * is still encrypted.
	 */
	public static byte[] rsaEncrypt(byte[] data) {

		OnePassLogger.d(logTag, StringDecoder.decode(""), ByteCodec.decode(""));

		byte[] encData = null;

		try {
			if (data == null) {
				OnePassLogger.w(logTag, StringDecoder.decode(""), ByteCodec.decode(""));
				OnePassLogger.d(logTag, StringDecoder.decode(""), ByteCodec.decode(""));
				return null;
			}

			Cipher rsaCipher = Cipher.getInstance(rsaTransformation);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(getPublicKeyBytes()));

			rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);

			encData = rsaCipher.doFinal(data);
		} catch (Exception e) {
			OnePassLogger.e(logTag, StringDecoder.decode(""), ByteCodec.decode("") + e.getMessage());
			OnePassLogger.e(logTag, StringDecoder.decode(""), ByteCodec.decode("") + e.getCause());
		}

		OnePassLogger.d(logTag, StringDecoder.decode(""), ByteCodec.decode(""));
		return encData;
	}

	/**
	 * Reverses rsaEncrypt with the private key. Null or empty input returns null at once. A wrong
	 * key or bad padding ends in the catch block, and encData stays null.
	 */
	public static byte[] rsaDecrypt(byte[] data) {

		OnePassLogger.d(logTag, StringDecoder.decode(""), ByteCodec.decode(""));

		byte[] decData = null;

		try {
			if (data == null || data.length <= 0) {
				OnePassLogger.w(logTag, StringDecoder.decode(""), ByteCodec.decode(""));
				OnePassLogger.d(logTag, StringDecoder.decode(""), ByteCodec.decode(""));
				return null;
			}

			Cipher rsaCipher = Cipher.getInstance(rsaTransformation);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(getPrivateKeyBytes()));

			rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);

			decData = rsaCipher.doFinal(data);
		} catch (Exception e) {
			OnePassLogger.e(logTag, StringDecoder.decode(""), ByteCodec.decode("") + e.getMessage());
			OnePassLogger.e(logTag, StringDecoder.decode(""), ByteCodec.decode("") + e.getCause());
		}

		OnePassLogger.d(logTag, StringDecoder.decode(""), ByteCodec.decode(""));
		return decData;
	}

	/**
	 * Fills a new array of size bytes from a SecureRandom. Size 0 yields an empty array. A
	 * negative size throws NegativeArraySizeException inside the try and returns null, as does any
	 * failure to obtain the generator.
	 */
	public static byte[] randomBytes(int size) {

		OnePassLogger.i(logTag, ByteCodec.decode(""), StringDecoder.decode("") + size);

		byte[] byteData = null;

		try {
			byteData = new byte[size];

			SecureRandom random = SecureRandom.getInstance("");
			random.nextBytes(byteData);

			OnePassLogger.d(logTag, ByteCodec.decode(""), StringDecoder.decode(""));
		} catch (Exception e) {
			OnePassLogger.e(logTag, ByteCodec.decode(""), StringDecoder.decode("") + e.getMessage());
			OnePassLogger.e(logTag, ByteCodec.decode(""), StringDecoder.decode("") + e.getCause());
			OnePassLogger.d(logTag, ByteCodec.decode(""), StringDecoder.decode(""));
			return null;
		}

		return byteData;
	}

	/**
	 * Decrypts AES-CBC data with the given raw key, which must be 16, 24 or 32 bytes long. A null
	 * key throws at key.length. A key of any other length, a ciphertext that is not a multiple of
	 * 16 bytes, or bad padding fails in init or doFinal. All of these are caught and return null.
	 */
	public static byte[] aesDecrypt(byte[] key, byte[] encData)
	{
		OnePassLogger.d(logTag, StringDecoder.decode(""), ByteCodec.decode(""));

		byte[] decData = null;

		try
		{
			SecretKeySpec aesKey = new SecretKeySpec(key, 0, key.length,
					aesAlgorithm);
			byte[] iv = getIv();
			IvParameterSpec spec = new IvParameterSpec(iv);
			Cipher aesCipher = Cipher.getInstance(aesTransformation);
			aesCipher.init(Cipher.DECRYPT_MODE, aesKey, spec);

			OnePassLogger.d(logTag, StringDecoder.decode(""), ByteCodec.decode(""));

			decData = aesCipher.doFinal(encData);
		}
		catch (Exception e)
		{
			OnePassLogger.e(logTag, StringDecoder.decode(""), ByteCodec.decode("") + e.getMessage());
			OnePassLogger.d(logTag, StringDecoder.decode(""), ByteCodec.decode(""));

			return null;
		}

		return decData;
	}

	/**
	 * Encrypts with AES-CBC and PKCS5 padding, which always adds 1 to 16 bytes: a 20-byte input
	 * becomes 32 bytes, and a 16-byte input also becomes 32. No IV is prepended to the output,
	 * because aesDecrypt rebuilds the same IV through getIv.
	 */
	public static byte[] aesEncrypt(byte[] key, byte[] data) {
		OnePassLogger.d(logTag, StringDecoder.decode(""), ByteCodec.decode(""));

		byte[] encData = null;

		try {
			SecretKeySpec aesKey = new SecretKeySpec(key, 0, key.length, aesAlgorithm);
			byte[] iv = getIv();
			IvParameterSpec spec = new IvParameterSpec(iv);
			Cipher aesCipher = Cipher.getInstance(aesTransformation);
			aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, spec);

			OnePassLogger.d(logTag, StringDecoder.decode(""), ByteCodec.decode(""));

			encData = aesCipher.doFinal(data);
		} catch (Exception e) {
			OnePassLogger.e(logTag, StringDecoder.decode(""), ByteCodec.decode("") + e.getMessage());
			OnePassLogger.d(logTag, StringDecoder.decode(""), ByteCodec.decode(""));

			return null;
		}

		return encData;
	}

	/**
	 * Derives the IV the same way on every call, so aesEncrypt and aesDecrypt reach the same value
	 * without passing it along. CBC needs exactly 16 bytes here, and the result has the byte
	 * length of the decoded string. Any other length makes cipher init throw, and the caller
	 * returns null.
	 */
	private static byte[] getIv() {
		// IV: Base64-decoded constant XOR the hex digest of a fixed seed
		String AES_IV_DEC = StringDecoder.decode("");
		byte[] ivEnc = Base64.decode(AES_IV_DEC.getBytes(), Base64.DEFAULT);
		String iv = new String(ivEnc);
		String mdinfo = digestHex("examplevendor");
		return xorBytes(iv, mdinfo);
	}

	/**
	 * XORs each byte of a with the bytes of b, reusing b cyclically: with a of 16 bytes and b of
	 * 3, a[4] is XORed with b[1]. The result has the length of a and overwrites the array from
	 * a.getBytes(). An empty b makes i % 0 throw ArithmeticException. Both strings are encoded
	 * with the platform default charset.
	 */
	private static byte[] xorBytes(String a, String b) {
		byte[] _a = a.getBytes();
		byte[] _b = b.getBytes();
		for (int i = 0; i < _a.length; i++) {
			_a[i] = (byte) (_a[i] ^ _b[i % _b.length]);
		}
		return _a;
	}

	private static String digestHex(String input) {
		try {
			MessageDigest md = MessageDigest.getInstance(ByteCodec.decode(""));
			byte[] b = md.digest(input.getBytes());
			// BigInteger with signum 1 treats the digest as unsigned, but toString(16) drops
			// leading zeros, so a digest starting with byte 0x0A gives hex beginning "a" rather
			// than "0a".
			String digest = new BigInteger(1, b).toString(16);
			while (digest.length() < 32) {
				digest = "" + digest;
			}

			return digest;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
