package com.dalleria.touchen.onepass.sdk.tokenmanager;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 토큰 키 보호: AndroidKeyStore 의 RSA 키쌍으로 키 material 을 감싸고(wrap) 푼다
 */
public class KeyStoreManager {
    private static final String KEYSTORE = "AndroidKeyStore";
    private static final String ALIAS = "onepass_token_key";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private final Context context;

    public KeyStoreManager(Context context) {
        this.context = context;
    }

    private KeyPair loadKeyPair() throws Exception {
        KeyStore ks = KeyStore.getInstance(KEYSTORE);
        ks.load(null);
        if (!ks.containsAlias(ALIAS)) {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE);
            kpg.initialize(new KeyGenParameterSpec.Builder(ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setKeySize(2048)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .build());
            return kpg.generateKeyPair();
        }
        return new KeyPair(ks.getCertificate(ALIAS).getPublicKey(), (PrivateKey) ks.getKey(ALIAS, null));
    }

    public PublicKey getPublicKey() {
        try {
            return loadKeyPair().getPublic();
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] encrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, loadKeyPair().getPublic());
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, loadKeyPair().getPrivate());
        return cipher.doFinal(data);
    }

    /** HMAC-SHA256 with the unwrapped key */
    public static byte[] sign(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }
}
