/*
 * Encrypts and decrypts bytes and strings with AES in GCM mode, using a key taken from a seed
 * string. The seed's default-charset bytes are truncated or zero-padded to 16 bytes to form the
 * key. The byte-level encrypt returns the text "base64(IV),base64(ciphertext)" as bytes rather
 * than raw ciphertext. The String encrypt base64-encodes that text once more, and the String
 * decrypt undoes both layers. Base64 here is the class from this package, not java.util.
 */
package com.sz.fspmobile.util;

import java.io.IOException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

    public class AESHelper {

	private static String MODE = "AES/GCM/NoPadding";

    private static String SEPARATE = ",";

	public AESHelper() {
	}

        public static byte[] encryptByte(String seed, byte[] msg) throws Exception {
            // getBytes uses the platform default charset, so the same seed must give the same
            // bytes on the decrypting side.
            byte[] rawKey = getRawKey(seed.getBytes());
            byte[] result = encrypt(rawKey, msg);
            return result;
        }

	public static String encrypt(String seed, String cleartext) throws Exception
	{
		byte[] rawKey = getRawKey(seed.getBytes());
		byte[] result = encrypt(rawKey, cleartext.getBytes());
		// Output is base64 of the "iv,ciphertext" text, so the payload is encoded twice.
		return toBase64(result);
	}
	
	public static byte[] decrypt(String seed, byte[] enc) throws Exception {
            byte[] rawKey = getRawKey(seed.getBytes());
            byte[] result = decrypt(rawKey, enc);
            return result;
		}

	public static String decrypt(String seed, String encrypted) throws Exception
	{
		byte[] rawKey = getRawKey(seed.getBytes());
		byte[] enc = fromBase64(encrypted);
		// fromBase64 returns null when decoding throws, which is turned into this exception.
		if (enc == null) {
			throw new IllegalArgumentException("Encrypted text is not valid base64");
		}
		byte[] result = decrypt(rawKey, enc);
		// Null comes back when the decoded text does not split into exactly two comma parts; that
		// case yields an empty string rather than an error.
		if (result == null) {
			return "";
		}
		else {
			return new String(result);
		}
	}

	private static byte[] getRawKey(byte[] seed) throws Exception 
	{
		// Always a 16-byte, AES-128 key: seed "abc" becomes its 3 bytes plus 13 zero bytes, and a
		// 20-byte seed keeps only its first 16.
		SecretKeySpec skeySpec = new SecretKeySpec(Arrays.copyOf(seed, 16), "AES");
		byte[] raw = skeySpec.getEncoded();
		return raw;
	}
	
	private static String padding16(String strValue) 
	{
		byte[] result = new byte[16];	
		byte[] bytValue = strValue.getBytes();	
		for(int i=0;i<result.length;i++) {
			if (bytValue.length > i) {
				result[i] = bytValue[i];
			}
			else {
				result[i] = 0;
			}
		}
		return new String(result);
	}
	
	private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception 
	{
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance(MODE);
		// No parameters are passed, so the provider generates a random IV, read back after doFinal
		// for storage with the ciphertext.
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encText = cipher.doFinal(clear);
		byte[] ivText = cipher.getIV();
		// A comma cannot occur in base64 output, so it separates the two parts without ambiguity.
		String encrypted = toBase64(ivText)+SEPARATE+toBase64(encText);
		return encrypted.getBytes();
	}
	
	private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception 
	{
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance(MODE);
		String encryptedText = new String(encrypted);
		String[] arrEnc = encryptedText.split(SEPARATE);
		if (arrEnc == null || arrEnc.length != 2) 
			return null;
		byte[] ivText = Base64.decode(arrEnc[0]);
		byte[] encText = Base64.decode(arrEnc[1]);
		// The tag length must match the 128-bit default used when encrypting; doFinal throws if
		// the tag does not verify with this key and IV.
		GCMParameterSpec gcmSpec = new GCMParameterSpec(GCM_T_LENGTH, ivText);

		cipher.init(Cipher.DECRYPT_MODE, skeySpec, gcmSpec);
		byte[] decrypted = cipher.doFinal(encText);
		return decrypted;	
	}
	
	private static int GCM_T_LENGTH = 128;
	
    public static byte[] fromBase64(String base64Text) {
        try {
			return Base64.decode(base64Text);
		} catch (IOException e) {
			e.printStackTrace();
		}
        return null;
    }

    public static String toBase64(byte buf[]) {
    	// Null input gives an empty string instead of an exception.
    	if (buf == null) return "";
    	return Base64.encodeBytes(buf);
    }

}
