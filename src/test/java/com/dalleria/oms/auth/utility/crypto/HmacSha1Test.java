package com.dalleria.oms.auth.utility.crypto;

import static org.junit.Assert.assertArrayEquals;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class HmacSha1Test {
    /** A key longer than the 64-byte block is hashed first, as standard HMAC-SHA1 does. */
    @Test
    public void aKeyLongerThanTheBlockIsHashedFirst() throws Exception {
        byte[] key = new byte[80];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) i;
        }
        byte[] data = "session seed".getBytes("UTF-8");
        Mac expected = Mac.getInstance("HmacSHA1");
        expected.init(new SecretKeySpec(key, "HmacSHA1"));

        HmacSha1 mac = new HmacSha1(key);
        mac.update(data);

        assertArrayEquals(expected.doFinal(data), mac.doFinal());
    }
}
