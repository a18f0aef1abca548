/*
 * Builds RSA-encrypted message frames from a Base64 X.509 public key. encryptPayload lays out a
 * length field, the Base64 ciphertext, random filler to 256 characters, an appId length field and
 * appId. encryptKeyed then appends a second ciphertext of key bytes under the same key. rsaEncrypt
 * looks up KeyFactory and Cipher by decoded names without naming a provider, so the installed
 * provider order decides which implementation serves them. Every failure ends in a printed stack
 * trace and a null return.
 */
package com.quarira.transkey.provider;

import android.util.Base64;

import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.pattern.zhanghai.PemStrings;
import com.quarira.transkey.util.RandomByteSource;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class RsaMessageBuilder {

    private static String rsaTag = "TransKeyRSA";

    //Convenience wrapper for producing the correctly formatted portion of a message
    public static String encryptPayload(String pubKey,
            String appId,
            byte[] plainText) {
        String message;
        try {
            byte[] encBytes = rsaEncrypt(pubKey, plainText);
            String encodedBytes = String.format(PopupWindows.decodeString(""),
                    Base64.encodeToString(encBytes, Base64.DEFAULT)).replace(
                    PemStrings.decodeString(""),
                    "");

            // If the ciphertext text is over 256 characters, randomString gets a negative length
            // and returns nothing, so the frame then runs past 256 characters.
            String rand = randomString(256 - encodedBytes.length());
            String strLen = String.valueOf(encodedBytes.length());
            String appIdLen = String.valueOf(appId.length());
            
            // Each loop prepends the decoded pad once per digit short of four; for example, a
            // 12-character appId has the two-digit length "12" and gets two pads.
            int currLen = strLen.length();
            for(int i=0; i<4-currLen; i++)
                strLen = PopupWindows.decodeString("") + strLen;
            currLen = appIdLen.length();
            for(int i=0; i<4-currLen; i++)
                appIdLen = PemStrings.decodeString("") + appIdLen;
            
            message = strLen + encodedBytes + rand + appIdLen + appId;
        } catch(NoSuchAlgorithmException n) {
            n.printStackTrace();
            return null;
            
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            return null;
            
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            return null;
            
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return null;
            
        } catch (Exception e) {
            // other exceptions
            e.printStackTrace();
            return null;
        }
        // This removal runs over the whole frame, including the random filler and appId, not only
        // the ciphertext.
        return message.replace(PopupWindows.decodeString(""), "");
    }

    public static String encryptKeyed(String pubKey,
            String appId,
            byte[] plainText,
            byte[] keyBytes) {
        try {
            String primary = encryptPayload(pubKey, appId, plainText);
            // A null from encryptPayload means it already failed and printed its error; returning
            // here keeps a failed payload from producing a keyed frame.
            if (primary == null) return null;
            // The key bytes are encrypted separately under the same public key. Their Base64 text
            // follows the complete primary frame without a length field of its own.
            byte[] encBytes = rsaEncrypt(pubKey, keyBytes);
            String keyed = appendEncodedBody(primary, encBytes);
            return keyed.replace(PemStrings.decodeString(""), "");
        } catch(NoSuchAlgorithmException n) {
            n.printStackTrace();
            return null;

        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            return null;

        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            return null;

        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return null;

        } catch (Exception e) {
            // other exceptions
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Same letter-or-digit filler as in RsaEncryptor: one coin flip per character picks a
     * lowercase letter or a digit 0-9.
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

    /**
     * Passes every failure to the caller, and creates a fresh KeyFactory and Cipher on each call.
     */
    private static byte[] rsaEncrypt(String pubKey, byte [] plainText)
            throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance(PemStrings.decodeString(""));
        KeySpec keySpec = new X509EncodedKeySpec(Base64.decode(pubKey, Base64.DEFAULT));
        PublicKey publicKeyRSA;
        publicKeyRSA = keyFactory.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance(PopupWindows.decodeString(""));
        cipher.init(Cipher.ENCRYPT_MODE, publicKeyRSA);
        return cipher.doFinal(plainText);
    }

    /**
     * Wraps the Base64 text in a decoded format template and joins it after the primary message.
     */
    private static String appendEncodedBody(String primaryMessage,
                                            byte[] bytesToEncode) {
        String additionalText = String.format(PopupWindows.decodeString(""),
                Base64.encodeToString(bytesToEncode, Base64.DEFAULT));
        return primaryMessage + additionalText;
    }
}
