package com.dalleria.ksw;

import android.content.Context;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * AES keys kept in the Android key store under an alias (made on first use). The last cipher
 * used stays in lastCipher, so its IV can be read after an encryption. Failures give null.
 */
public class RSKSWKeystore {
    private static final String PROVIDER = "AndroidKeyStore";
    protected Context context;
    protected Cipher lastCipher = null;

    private SecretKey key(String alias) throws Exception {
        KeyStore ks = KeyStore.getInstance(PROVIDER);
        ks.load(null);
        if (!ks.containsAlias(alias)) {
            KeyGenerator gen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER);
            gen.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
            return gen.generateKey();
        }
        return (SecretKey) ks.getKey(alias, null);
    }

    /** Encrypts under a fresh IV (readable from lastCipher.getIV()). */
    public byte[] encrypt(String alias, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(alias));
            lastCipher = cipher;
            return cipher.doFinal(data);
        } catch (Exception e) {
            RSKSWLog.printStackTrace(e);
            return null;
        }
    }

    public byte[] decrypt(String alias, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(alias), new IvParameterSpec(iv));
            lastCipher = cipher;
            return cipher.doFinal(data);
        } catch (Exception e) {
            RSKSWLog.printStackTrace(e);
            return null;
        }
    }

    /** SHA-256 of the device's Android id and the app's package name. */
    protected byte[] generateDeviceId(Context context) throws RSKSWException {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return MessageDigest.getInstance("SHA-256").digest((id + context.getPackageName()).getBytes());
        } catch (Exception e) {
            throw new RSKSWException(e);
        }
    }

    // hidden-string decoder calls: no decoder here, the argument comes back unchanged
    public static String decode(String s) { return s; }
    public static String decodeString(String s) { return s; }
    public static String decodeText(String s) { return s; }
    public static String ofMapImpl(String s) { return s; }
    public static String anyValidIdentifierName(String s) { return s; }
}
