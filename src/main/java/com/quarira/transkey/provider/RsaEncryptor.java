/*
 * Encrypts bytes under a public key given as Base64 X.509 text and frames the result. The frame is
 * a padded length field, the Base64 ciphertext, random filler up to 256 characters, a padded
 * length of transId, then transId itself. The algorithm, provider, format and pad strings all come
 * from decoder calls.
 */
package com.quarira.transkey.provider;

import android.util.Base64;

import com.quarira.transkey.crypto.StringTable;
import com.quarira.transkey.crypto2.Sha1;
import com.quarira.transkey.util.Logger2;
import com.quarira.transkey.util.RandomByteSource;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class RsaEncryptor {

    private static final String emptyValue = "";

    static {
        // Runs once when the class loads and puts the bundled Bouncy Castle provider at position
        // 1, ahead of all others.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    /**
     * Each character is a lowercase letter or a digit, chosen by a coin flip; a len of zero or
     * below gives an empty string.
     */
    private static String randomString(int len) {
        RandomByteSource rnd = RandomByteSource.getInstance();
        StringBuffer rndStr = new StringBuffer();
        for(int i=0; i<len; i++) {
            if(rnd.nextBoolean())
                rndStr.append((char) (rnd.nextInt(26) + 'a'));
            else
                rndStr.append(rnd.nextInt(10));
        }
        return rndStr.toString();
    }

    public static String encryptAndFrame(String pubKey, String transId, byte[] crypt) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(Sha1.xorString(""), StringTable.decodeString(""));
            KeySpec keySpec = new X509EncodedKeySpec(Base64.decode(pubKey, Base64.DEFAULT));
            PublicKey publicKeyRSA;
            publicKeyRSA = keyFactory.generatePublic(keySpec);
            Cipher cipher = Cipher.getInstance(Sha1.xorString(""), StringTable.decodeString(""));
            cipher.init(Cipher.ENCRYPT_MODE, publicKeyRSA);
            byte[] encBytes = cipher.doFinal(crypt);
            String encodedBytes = String.format(Sha1.xorString(""), Base64.encodeToString(encBytes, Base64.DEFAULT));
            encodedBytes = encodedBytes.replace(StringTable.decodeString(""), emptyValue);

            // pad the ciphertext to 256 characters, lengths are four characters wide
            String rand = randomString(256 - encodedBytes.length());
            // rand is empty when the ciphertext text is already longer than 256 characters,
            // because randomString adds nothing for a negative length. The loops below prepend the
            // pad string once per missing digit, so a length of "172" gets one pad.
            String strLen = String.valueOf(encodedBytes.length());
            String transLen = String.valueOf(transId.length());
            int currLen = strLen.length();
            for(int i=0; i<4-currLen; i++)
                strLen = Sha1.xorString("") + strLen;
            currLen = transLen.length();
            for(int i=0; i<4-currLen; i++)
                transLen = StringTable.decodeString("") + transLen;

            return strLen+ encodedBytes + rand + transLen + transId;
        } catch (Exception e) {
            // Any failure, from a bad key to an unavailable algorithm, is printed, logged and
            // returned as null.
            e.printStackTrace();
            Logger2.log(emptyValue, Sha1.xorString("") + e.getMessage());
            return null;
        }
    }

}
