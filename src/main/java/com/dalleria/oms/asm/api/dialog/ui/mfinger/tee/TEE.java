package com.dalleria.oms.asm.api.dialog.ui.mfinger.tee;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.priretec.fido.uaf.exception.TlvException;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;

/** Authenticator keys kept in the device's key store (the TEE): made, used for signing and removed by key id. */
public class TEE {
    private static final String KEY_STORE = "AndroidKeyStore";

    private PrivateKey signingKey;

    static String alias(byte[] keyId) {
        return Base64.encodeToString(keyId, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        keyStore.load(null);
        return keyStore;
    }

    /** Makes a P-256 signing key pair under the key id. */
    public void createKey(byte[] keyId) throws TlvException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KEY_STORE);
            generator.initialize(new KeyGenParameterSpec.Builder(alias(keyId), KeyProperties.PURPOSE_SIGN)
                    .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .build());
            generator.generateKeyPair();
        } catch (Exception e) {
            throw new TlvException(1, e.getMessage());
        }
    }

    /** Takes the key with this id for the next signatures. */
    public void readyToSign(byte[] keyId) throws TlvException {
        try {
            signingKey = (PrivateKey) keyStore().getKey(alias(keyId), null);
        } catch (Exception e) {
            throw new TlvException(1, e.getMessage());
        }
        if (signingKey == null) {
            throw new TlvException(1, alias(keyId));
        }
    }

    /** SHA256withECDSA signature of data by the key taken with readyToSign. */
    public byte[] Sign(byte[] data) throws TlvException {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(signingKey);
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            throw new TlvException(1, e.getMessage());
        }
    }

    public PublicKey getPublicKey(byte[] keyId) {
        try {
            java.security.cert.Certificate cert = keyStore().getCertificate(alias(keyId));
            return cert == null ? null : cert.getPublicKey();
        } catch (Exception e) {
            return null;
        }
    }

    public void removeKey(byte[] keyId) {
        try {
            keyStore().deleteEntry(alias(keyId));
        } catch (Exception e) {
            // no key store, nothing to remove
        }
    }
}
