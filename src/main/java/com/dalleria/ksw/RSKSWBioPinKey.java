/*
 * Turns a PIN or password into a key password by appending secret bytes and a device id. With no
 * secret supplied, getBioPinPassword creates 32 random bytes, encrypts them under the
 * certificate's subject-DN hash alias, and splits the output into the E1 and PIN parts kept in
 * fields for getE1 and getE2. With a secret, it joins the stored E1 file with that secret and
 * decrypts back to the random bytes. The getSecureRandom variants decrypt the same kind of
 * material read from a file. Encryption, decryption, context and the device id come from the
 * inherited RSKSWKeystore.
 */
package com.dalleria.ksw;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

public final class RSKSWBioPinKey extends RSKSWKeystore {

	byte [] keyBytes = null;
	/**
	 * Alias set by each getSecureRandom call; it may become null when the certificate bytes fail
	 * to parse.
	 */
	String keyId = "";
	byte [] salt = null;
	byte [] masterKey = new byte[64];
	
	/**
	 * Filled in place by splitKeyMaterial, so their lengths decide how cipher output is divided;
	 * getBioPinPassword may also replace them outright.
	 */
	byte [] e1Secret = new byte [32];
	byte [] pinSecret = new byte [32];
	

	/**
	 * Gives the lowercase hex SHA-256 of the subject DN, the same alias getBioPinPassword uses, or
	 * null when the bytes do not parse.
	 */
	public static String cert2KeyId(byte [] certData) {
		try {
			return new RSKSWCertificate(certData, null).getSubjectDnHash();
		} catch (RSKSWException e) {

			RSKSWLog.printStackTrace(e);
		}

		return null;
	}
	
	
		/**
		 * A null secret creates new material; otherwise secret is the PIN part paired with the E1
		 * file stored for pinIndex. The caller's pinOrPwd comes back zero-filled.
		 */
		public byte [] getBioPinPassword(byte [] pinOrPwd, byte [] secret, RSKSWCertificate certificate, int pinIndex) throws RSKSWException {

			byte [] iv = new byte[16];

			byte [] plainBuffer = null;

			String  alias = certificate.getSubjectDnHash();

			byte [] keyBuffer = null;

			if (secret == null) {
				byte [] plain = RSKSWUtils.genSecRandom(32);

				byte [] cipherBuffer = encrypt(alias, iv, plain);

				// When lastCipher is set its IV is put in front; with the 32-byte fields, a
				// 16-byte IV plus 48 cipher bytes split as 32 for E1 and 32 for PIN.
				if (lastCipher != null) {
					splitKeyMaterial(cipherBuffer, lastCipher.getIV(), e1Secret, pinSecret);

				} else {
					byte[] keyIv = null;
					
					// Without an IV the fields are resized to cover the whole output, so a 48-byte
					// cipher text gives a 16-byte E1 and a 32-byte PIN part.
					e1Secret = new byte[cipherBuffer.length - 32];
					pinSecret = new byte[32];
					
					splitKeyMaterial(cipherBuffer, keyIv, e1Secret, pinSecret);
				}
				
				keyBuffer = plain;
			} else {

				byte [] storedE1 = certificate.getE1Data(pinIndex);

				e1Secret = storedE1;
				pinSecret = secret;

				if (storedE1 == null) {
					throw new RSKSWException(RSKSWException.RSKSW_ERR_BIO_E1_IS_NULL);
				}

				// A 32-byte E1 carries the IV in front, so E1 plus a 32-byte secret yield 16 IV
				// bytes and 48 cipher bytes; other lengths pass through whole.
				if (storedE1.length == 32) {
					plainBuffer = new byte [48];
				} else {
					plainBuffer = new byte[e1Secret.length + pinSecret.length];
				}
				
				mixSecrets(storedE1, secret, iv, plainBuffer);

				byte [] result =decrypt(alias, iv, plainBuffer);

				if (result == null) {
					throw new RSKSWException(RSKSWException.RSKSW_ERR_BIO_GET_RAND_FAIL);
				}

				keyBuffer = result;
			}

			// Layout is pinOrPwd, key bytes, device id: a 6-byte PIN and 32 key bytes put the id
			// at offset 38.
			byte [] duid = generateDeviceId(context);

			byte [] keyPassword = new byte[pinOrPwd.length + keyBuffer.length + duid.length];

			System.arraycopy(pinOrPwd, 0, keyPassword, 0, pinOrPwd.length);
			System.arraycopy(keyBuffer, 0, keyPassword, pinOrPwd.length, keyBuffer.length);
			System.arraycopy(duid, 0, keyPassword, pinOrPwd.length + keyBuffer.length, duid.length);
			
			// keyBuffer is either the new random bytes or the decrypted result, so both paths wipe
			// it after copying.
			Arrays.fill(pinOrPwd, (byte)0x00);
			Arrays.fill(keyBuffer, (byte)0x00);
			Arrays.fill(duid, (byte)0x00);

			return keyPassword;
		}

		// Splits (IV || cipher) or cipher alone into the E1 and PIN parts.
		private void splitKeyMaterial(byte [] cipherBuffer, byte [] expandedIv,
				byte [] e1Secret, byte [] pinSecret) {
			

			// Bytes fill e1Secret first, then pinSecret; the input must hold at least their
			// combined length or arraycopy throws.
			if (expandedIv != null) {
				
				
				byte []data = new byte[cipherBuffer.length + expandedIv.length];
				
				System.arraycopy(expandedIv, 0, data, 0, expandedIv.length);
				System.arraycopy(cipherBuffer, 0, data, expandedIv.length, cipherBuffer.length);
				
				System.arraycopy(data, 0, e1Secret, 0, e1Secret.length);
				System.arraycopy(data, e1Secret.length, pinSecret, 0, pinSecret.length);
				
			} else {
				
				System.arraycopy(cipherBuffer, 0, e1Secret, 0, e1Secret.length);
				System.arraycopy(cipherBuffer, e1Secret.length, pinSecret, 0, pinSecret.length);
				
			}
			
		}
		
		

		// Joins E1 and PIN parts; a 32-byte E1 yields an IV prefix followed by the cipher text.
		private void mixSecrets(byte [] e1Secret, byte [] pinSecret, byte [] iv, byte [] buf) {

			// In the 32-byte branch buf takes 48 bytes after the 16-byte IV; otherwise buf must
			// fit E1 plus PIN, and iv is left untouched.
			byte [] data = null;

			data  = new byte[e1Secret.length + pinSecret.length];
			
			if (e1Secret.length == 32) {
				
				System.arraycopy( e1Secret, 0, data, 0, e1Secret.length);
				System.arraycopy( pinSecret, 0, data, e1Secret.length, pinSecret.length);
				
				
				System.arraycopy(data, 0, iv, 0, iv.length);
				System.arraycopy(data, iv.length, buf, 0, buf.length);
			} else {
				
				System.arraycopy(e1Secret, 0, data, 0, e1Secret.length);
				System.arraycopy(pinSecret, 0, data, e1Secret.length, pinSecret.length);
				

				System.arraycopy( data, 0, buf, 0, data.length);
			}
		}

		public RSKSWBioPinKey (Context context)
		{
			// Kept for generateDeviceId in getBioPinPassword.
			this.context = context;
		}

		/**
		 * Returns the internal 64-byte array itself.
		 */
		public byte[] getE() {
			return masterKey;
		}
				
		/**
		 * The file gives the IV in bytes 0-15 and the first 16 cipher bytes, and pinSecret's 32
		 * bytes complete the 48-byte buffer. A short file or secret throws an uncaught
		 * IndexOutOfBoundsException, while read errors return null.
		 */
		public byte [] getSecureRandom(byte [] key, String pinPath, byte [] pinSecret) {
			
			byte [] buffer = new byte[48];
			byte [] iv = new byte[16];

			try {

				byte [] e2_rand = RSKSWUtils.readFile(pinPath);
				
				
				System.arraycopy(e2_rand,      0, iv                 , 0 , 16);
				System.arraycopy(e2_rand,     16, buffer             , 0 , 16);
				System.arraycopy(pinSecret,    0, buffer,    16            , 32);

				keyId = cert2KeyId(key);
				
				return decrypt(keyId, iv, buffer);
				
			} catch (IOException e) {			
				e.printStackTrace();
			}
			
			return null;
		}
		
		/**
		 * Here the whole 48-byte cipher text follows the 16-byte IV, so the file needs at least 64
		 * bytes.
		 */
		public byte [] getSecureRandom(byte [] key, String pinPath) {
			
			byte [] buffer = new byte[48];
			byte [] iv = new byte[16];

			try {

				byte [] e2_rand = RSKSWUtils.readFile(pinPath);
				
				
				System.arraycopy(e2_rand,      0, iv                 , 0 , 16);
				System.arraycopy(e2_rand,     16, buffer             , 0 , 48);
				
				keyId = cert2KeyId(key);
				
				return decrypt(keyId, iv, buffer);
				
			} catch (IOException e) {			
				e.printStackTrace();
			}
			
			return null;
		}		

		/**
		 * Both getters return the field arrays from the latest getBioPinPassword call.
		 */
		public byte[] getE2() {
			return pinSecret;
		}

		public byte[] getE1() {
			return e1Secret;
		}
}
