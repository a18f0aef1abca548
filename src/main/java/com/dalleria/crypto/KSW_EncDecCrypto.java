package com.dalleria.crypto;

import android.content.Context;

import com.dalleria.ksw.RSKSWException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Keeps values encrypted in memory under a key and IV made for this instance. */
public final class KSW_EncDecCrypto {
	private final SecretKeySpec key;
	private final IvParameterSpec iv;

	public KSW_EncDecCrypto(Context context) throws RSKSWException {
		KSRand rand = new KSRand();
		this.key = new SecretKeySpec(rand.getRand(16), "AES");
		this.iv = new IvParameterSpec(rand.getRand(16));
	}

	public byte[] simpleEnc(byte[] data) {
		return run(Cipher.ENCRYPT_MODE, data);
	}

	public byte[] simpleDec(byte[] data) {
		return run(Cipher.DECRYPT_MODE, data);
	}

	private byte[] run(int mode, byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, this.key, this.iv);
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}

	// hidden-string decoder calls: no decoder here, the argument comes back unchanged
	public static String decode(String s) { return s; }
	public static String decodeString(String s) { return s; }
	public static String decodeText(String s) { return s; }
	public static String anyValidIdentifierName(String s) { return s; }
}
