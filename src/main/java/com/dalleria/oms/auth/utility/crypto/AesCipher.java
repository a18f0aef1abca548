package com.dalleria.oms.auth.utility.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES in CBC mode without padding (the callers pad and unpad themselves). */
public class AesCipher {
    private static byte[] run(int mode, byte[] data, byte[] key, byte[] iv) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new CryptoException(e.getMessage());
        }
    }

    public byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws CryptoException {
        return run(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws CryptoException {
        return run(Cipher.DECRYPT_MODE, data, key, iv);
    }
}
