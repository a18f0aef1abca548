package com.dalleria.oms.auth.utility.crypto;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/** Password-based encryption: PBKDF2 (HMAC-SHA1) keys for AES-CBC, the IV derived with the key or given. */
public class CipherEngine {
    private final byte[] iv;
    private int algorithm;

    public CipherEngine() {
        this(null);
    }

    public CipherEngine(byte[] iv) {
        this.iv = iv;
    }

    /** The scheme number of the envelope the data comes from (kept for the caller). */
    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    /** PBKDF2-HMAC-SHA1 of the secret (as Latin-1 characters) with the salt: length bytes. */
    public byte[] deriveKey(byte[] secret, byte[] salt, int iterations, int length) throws CryptoException {
        try {
            char[] password = new String(secret, "ISO-8859-1").toCharArray();
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password, salt, iterations, length * 8)).getEncoded();
        } catch (Exception e) {
            throw new CryptoException(e.getMessage());
        }
    }

    private byte[] run(int mode, byte[] data, byte[] pin, byte[] salt, int iterations, byte[] givenIv) throws CryptoException {
        byte[] material = deriveKey(pin, salt, iterations, 32);
        byte[] key = new byte[16];
        byte[] cbcIv = new byte[16];
        System.arraycopy(material, 0, key, 0, 16);
        System.arraycopy(givenIv != null ? givenIv : material, givenIv != null ? 0 : 16, cbcIv, 0, 16);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(cbcIv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new CryptoException(e.getMessage());
        }
    }

    public byte[] encrypt(byte[] data, byte[] pin, byte[] salt, int iterations) throws CryptoException {
        return run(Cipher.ENCRYPT_MODE, data, pin, salt, iterations, null);
    }

    public byte[] decrypt(byte[] data, byte[] pin, byte[] salt, int iterations) throws CryptoException {
        return run(Cipher.DECRYPT_MODE, data, pin, salt, iterations, null);
    }

    public byte[] decryptWithIv(byte[] data, byte[] pin, byte[] salt, int iterations) throws CryptoException {
        return run(Cipher.DECRYPT_MODE, data, pin, salt, iterations, iv);
    }
}
