package com.dalleria.oms.auth.utility;

import android.content.Context;
import android.util.Base64;

import com.priretec.fido.model.SecureDocument;
import com.priretec.fido.rsa.SecureRandomSource;
import com.priretec.fido.uaf.exception.TlvException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/** Opens the authenticator's installation data and derives the key that protects its stored keys. */
public class CryptoSetup {

    /**
     * Decrypts the document (Base64 of the data encrypted with oldKey) in place and replaces storageKey[0] by
     * the key derived from it with the salt (PBKDF2, iterations x 1000 rounds, keyLength bytes).
     */
    public static boolean setup(Context context, SecureDocument doc, byte[] oldKey, byte[][] storageKey, byte[] salt,
                                short keyLength, byte iterations, short version) {
        try {
            byte[] plain = SecureRandomSource.decrypt(oldKey, Base64.decode(doc.getContent(), Base64.NO_WRAP));
            doc.setContent(new String(plain));
            storageKey[0] = deriveKey(storageKey[0], salt, iterations * 1000, keyLength);
            return true;
        } catch (TlvException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Derives a fresh storage key from the seed and a new salt. */
    public static boolean setup(Context context, byte[] seed) {
        byte[] salt = new byte[32];
        try {
            SecureRandomSource.generateRandom(salt);
            return deriveKey(seed, salt, 10000, (short) 64) != null;
        } catch (TlvException e) {
            return false;
        }
    }

    private static byte[] deriveKey(byte[] secret, byte[] salt, int rounds, short length) throws TlvException {
        try {
            PBEKeySpec spec = new PBEKeySpec(Base64.encodeToString(secret, Base64.NO_WRAP).toCharArray(), salt, rounds, length * 8);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        } catch (Exception e) {
            throw new TlvException(1, e.getMessage());
        }
    }
}
