/*
 * Computes HMAC-SHA1 with a 64-byte block over Sha1Digest. The constructor hashes keys longer than
 * 64 bytes, zero-pads the key to 64 bytes and starts the inner digest with key XOR 0x36. update
 * streams data into that inner digest. doFinal finishes the inner hash, hashes key XOR 0x5C
 * followed by it, returns the 20-byte MAC and zeroes the key.
 */
package com.dalleria.oms.auth.utility.crypto;

import java.util.Arrays;

public class HmacSha1 {
    public byte[] key;
    Sha1Digest innerDigest;
    public int keyLength;
    public static final int BLOCK_SIZE = 64;

    public HmacSha1(byte[] password) {
        super();
        this.key = new byte[BLOCK_SIZE];
        if (password.length > BLOCK_SIZE) {
            password = new Sha1Digest().digest(password);
        }
        // After hashing, a long password is 20 bytes; a 16-byte password copies 16 bytes, and the
        // remaining 48 key bytes stay zero.
        int length = password.length > BLOCK_SIZE ? BLOCK_SIZE : password.length;
        this.keyLength = length;
        System.arraycopy(password, 0, this.key, 0, this.keyLength);
        byte[] derivedKey = new byte[BLOCK_SIZE];
        for (int i = 0; i < BLOCK_SIZE; ++i) {
            derivedKey[i] =
                  (byte) (((int) this.key[i]) ^ 54);
        }
        this.innerDigest = new Sha1Digest();
        this.innerDigest.update(derivedKey, 0, BLOCK_SIZE);
    }

    public void update(byte[] data) {
        this.innerDigest.update(data, 0, data.length);
    }

    public byte[] doFinal() {
        byte[] innerHash = new byte[20];
        this.innerDigest.digestInto(innerHash, 0);
        byte[] outerKey = new byte[BLOCK_SIZE];
        for (int i = 0; i < BLOCK_SIZE; ++i) {
            outerKey[i] = (byte) (((int) this.key[i]) ^ 92);
        }
        Sha1Digest outerDigest = new Sha1Digest();
        outerDigest.update(outerKey, 0, BLOCK_SIZE);
        outerDigest.update(innerHash, 0, 20);
        byte[] result = new byte[20];
        outerDigest.digestInto(result, 0);
        // The key is wiped after use, so each instance should produce only one MAC.
        Arrays.fill(this.key, ((byte) 0));
        return result;
    }
}
