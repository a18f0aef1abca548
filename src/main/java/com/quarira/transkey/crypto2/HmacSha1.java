/*
 * Computes an HMAC over the platform-default bytes of a string using the in-package Sha1. The key
 * is copied, or hashed, into one 64-byte block and XORed with the inner and outer pad bytes. The
 * result is digest(opad + digest(ipad + message)).
 */
package com.quarira.transkey.crypto2;

public class HmacSha1 {

    public static byte[] hmac(String message, byte[] key, final int keyLength) {
        final byte [] ipad = new byte [64];
        final byte [] opad = new byte [64];
        final byte [] k = new byte [64];
        Sha1 sha1 = new Sha1();
        byte [] md = null;
        // Only the first keyLength bytes of key are used, so key must hold at least that many when
        // keyLength is 64 or less. Above 64 the whole array is hashed, and kLen becomes the
        // 20-byte digest length.
        int kLen = keyLength;
        // keys longer than one block are hashed first
        if(kLen > 64) {
            md = sha1.digest(key);
            kLen = md.length;
            for(int i=0; i<kLen; i++)
                k[i] = md[i];
        }  else {
            for(int i=0; i<kLen; i++)
                k[i] = key[i];
        }
        for(int i=kLen; i<64; k[i] = 0, i++);
        for(int i=0; i<64; i++) {
            ipad[i] = (byte) (k[i] ^ 0x36);
            opad[i] = (byte) (k[i] ^ 0x5c);
        }
        return sha1.digest(concat(opad, sha1.digest(concat(ipad, message.getBytes()))));
    }

    private static byte[] concat(final byte[] a1, final byte[] a2) {
        byte[] result = new byte[a1.length + a2.length];
        for(int i=0; i<a1.length; i++)
            result[i] = a1[i];
        for(int i=0; i<a2.length; i++)
            result[a1.length + i] = a2[i];
        return result;
    }

}
