package kr.co.quavilor.mcardsdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    /**
     * AES-128/CBC/PKCS5Padding of plain under key (its UTF-8 bytes, zero-padded or cut to 16, also
     * the IV), as Base64 without line breaks.
     */
    public static String encAES(String key, String plain) throws Exception {
        byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
