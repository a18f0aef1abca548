package com.dalleria.touchen.onepass.sdk.tokenmanager;

import com.dalleria.common.error.OPException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 토큰 키 material 의 AES-128-CBC 암복호화 (16 byte 블록 값이 키와 IV 를 겸한다).
 * The static methods host hidden-string decoder calls; no decoder is written, each returns its argument unchanged.
 */
public class AesCipher {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public byte[] encrypt(byte[] data, byte[] iv) {
        try {
            return cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] decrypt(byte[] data, byte[] iv) throws OPException {
        try {
            return cipher(Cipher.DECRYPT_MODE, iv).doFinal(data);
        } catch (Exception e) {
            throw new OPException(e.getMessage(), 6039);
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(iv, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public static String decrypt(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String unscramble(String s) {
        return s;
    }
}
