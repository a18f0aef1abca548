package com.sz.fspmobile.util;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 키 생성과 암복호화. 키와 암호문은 Base64 문자열(공개키 X.509, 비밀키 PKCS#8)로 주고받는다.
 */
public class RSAHelper {
	private static final String ALGORITHM = "RSA";
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/**
	 * @return [0] 공개키, [1] 비밀키
	 */
	public static String[] getRSAKey() {
		KeyPairGenerator generator;
		try {
			generator = KeyPairGenerator.getInstance(ALGORITHM);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		return new String[] {
				Base64.encodeBytes(pair.getPublic().getEncoded()),
				Base64.encodeBytes(pair.getPrivate().getEncoded()) };
	}

	private static PublicKey toPublicKey(String key) throws Exception {
		return KeyFactory.getInstance(ALGORITHM).generatePublic(new X509EncodedKeySpec(Base64.decode(key)));
	}

	private static PrivateKey toPrivateKey(String key) throws Exception {
		return KeyFactory.getInstance(ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key)));
	}

	public static byte[] encryptByte(String publicKey, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, toPublicKey(publicKey));
		return cipher.doFinal(data);
	}

	public static String encrypt(String publicKey, String text) throws Exception {
		return Base64.encodeBytes(encryptByte(publicKey, text.getBytes("UTF-8")));
	}

	public static String decrypt(String privateKey, String text) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, toPrivateKey(privateKey));
		return new String(cipher.doFinal(Base64.decode(text)), "UTF-8");
	}
}
