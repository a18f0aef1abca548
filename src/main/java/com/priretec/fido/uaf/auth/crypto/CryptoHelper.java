package com.priretec.fido.uaf.auth.crypto;

import com.priretec.fido.uaf.auth.common.AuthException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class CryptoHelper {
	public static byte[] hash(byte[] data) throws AuthException {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new AuthException(e.getMessage());
		}
	}

	public static void generateRandom(byte[] bytes) throws AuthException {
		new SecureRandom().nextBytes(bytes);
	}
}
