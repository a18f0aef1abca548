package com.quarira.transkey.crypto2;

import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.params.KeyParameter;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * SEED block cipher (16-byte blocks) in CBC mode; an empty IV means a zero IV, a short last block is zero-padded.
 */
public class BlockCipher {
    private static final int BLOCK_SIZE = 16;
    private final SEEDEngine engine = new SEEDEngine();
    private byte[] key;

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void encryptBlock(byte[] iv, byte[] in, int length, byte[] out) {
        crypt(true, iv, in, length, out);
    }

    public void encryptBlocks(byte[] iv, byte[] in, int length, byte[] out) {
        crypt(true, iv, in, length, out);
    }

    public void decryptBlock(byte[] iv, byte[] in, int length, byte[] out) {
        crypt(false, iv, in, length, out);
    }

    private void crypt(boolean encrypt, byte[] iv, byte[] in, int length, byte[] out) {
        engine.init(encrypt, new KeyParameter(key));
        byte[] chain = new byte[BLOCK_SIZE];
        System.arraycopy(iv, 0, chain, 0, Math.min(iv.length, BLOCK_SIZE));
        byte[] block = new byte[BLOCK_SIZE];
        for (int off = 0; off < length; off += BLOCK_SIZE) {
            java.util.Arrays.fill(block, (byte) 0);
            System.arraycopy(in, off, block, 0, Math.min(BLOCK_SIZE, length - off));
            if (encrypt) {
                for (int i = 0; i < BLOCK_SIZE; i++) {
                    block[i] ^= chain[i];
                }
                engine.processBlock(block, 0, out, off);
                System.arraycopy(out, off, chain, 0, BLOCK_SIZE);
            } else {
                engine.processBlock(block, 0, out, off);
                for (int i = 0; i < BLOCK_SIZE; i++) {
                    out[off + i] ^= chain[i];
                }
                System.arraycopy(block, 0, chain, 0, BLOCK_SIZE);
            }
        }
    }

    /**
     * Derives length bytes into out: HMAC-SHA1 of input keyed with key.
     */
    public static void derive(byte[] out, byte[] key, byte[] input, int length) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            System.arraycopy(mac.doFinal(input), 0, out, 0, length);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
