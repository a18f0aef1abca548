package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Triple DES in CBC mode; the caller strips the padding. */
public final class KSTdes {
	public byte[] decryptCBC(byte[] data, byte[] iv, byte[] key) throws RSKSWException {
		try {
			Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv, 0, 8));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new RSKSWException(e.getMessage());
		}
	}
}
