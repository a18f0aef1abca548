package com.quarira.transkey.cmvp;

import android.content.Context;

import com.quarira.transkey.crypto2.BlockCipher;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The validated crypto module the keypad can use instead of its own cipher: SEED keyed with the
 * secure key, random bytes and keys from SecureRandom. InitModule runs a round-trip self-test.
 */
public class TransKeyCMVP {
    private final SecureRandom random = new SecureRandom();

    public String getAppName(Context context) {
        return context.getPackageName();
    }

    public int InitModule(String appName) {
        byte[] key = GenerateSeedKey();
        byte[] plain = getRandom(16);
        byte[] cipher = encryptData(plain, 16, 2, key, 16);
        return appName != null && Arrays.equals(plain, decryptData(cipher, 16, 2, key, 16)) ? 1 : 0;
    }

    public byte[] GenerateSeedKey() {
        return getRandom(16);
    }

    public byte[] getRandom(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    public byte[] encryptData(byte[] data, int length, int protocolVersion, byte[] key, int keyLength) {
        return crypt(true, data, length, key, keyLength);
    }

    public byte[] decryptData(byte[] data, int length, int protocolVersion, byte[] key, int keyLength) {
        return crypt(false, data, length, key, keyLength);
    }

    private byte[] crypt(boolean encrypt, byte[] data, int length, byte[] key, int keyLength) {
        BlockCipher cipher = new BlockCipher();
        cipher.setKey(Arrays.copyOf(key, keyLength));
        byte[] out = new byte[(length + 15) / 16 * 16];
        if (encrypt) {
            cipher.encryptBlock(new byte[0], data, length, out);
        } else {
            cipher.decryptBlock(new byte[0], data, length, out);
        }
        return out;
    }
}
