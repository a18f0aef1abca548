/*
 * Keeps one string in AES-encrypted form, passing the password and salt fields, which are empty by
 * default, to AesCipher. encryptString stores the ciphertext and also decrypts it back into
 * decrypted. decryptToString decrypts the stored ciphertext and decodes it as UTF-8. Errors are
 * logged and end the call.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.priretec.fido.codec.ByteCodec;
import com.priretec.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.dalleria.common.logger.OnePassLogger;

import java.io.UnsupportedEncodingException;

public class SavedKeyStore {

    private static final String LOG_TAG = "KSSavePrivate";

    byte[] decrypted = null;
    byte[] encrypted = null;
    String password = "";
    String salt = "";

    public String decryptToString() {
        AesCipher aesCrypto = new AesCipher();

        /* Process operation */
        try {
            decrypted=aesCrypto.decrypt(encrypted, password.getBytes(), salt.getBytes());
        } catch (CryptoException e) {
            OnePassLogger.e(LOG_TAG, ASMAccessDlgSDKHelper.decode(""), e.getMessage());
            // On failure the result is an empty string, which callers cannot tell apart from an
            // empty plaintext.
            return "";
        }

        try {
            return new String(decrypted, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            OnePassLogger.e(LOG_TAG, ByteCodec.decodeString(""), e.getMessage());
            return "";
        }
    }

    public void encryptString(String str) {
        byte[] plain = str.getBytes();
        AesCipher aesCrypto = new AesCipher();

        /* Process operation */
        try {
            encrypted = aesCrypto.encrypt(plain, password.getBytes(), salt.getBytes());
            aesCrypto.encrypt(plain, password.getBytes(), salt.getBytes());
            decrypted = aesCrypto.decrypt(encrypted, password.getBytes(), salt.getBytes());
        } catch (CryptoException e) {
            OnePassLogger.e(LOG_TAG, ByteCodec.decodeString(""), e.getMessage());
            return;
        }
    }

    /**
     * XORs characters working back from the end with alternating masks: for length 3, index 2 and
     * index 0 use 0x28 and index 1 uses 0x72.
     */
    public static String unscrambleXor(String input) {
        char[] chInputs = new char[input.length()];

        for (int i = input.length()-1; i>=0; i--) {
            chInputs[i] = (char) (input.charAt(i) ^ 0x28);
            if (--i >= 0) {
                chInputs[i] = (char) (input.charAt(i) ^ 0x72);
            } else {
                break;
            }
        }
        String plain = new String(chInputs);

        return plain;
    }

}
