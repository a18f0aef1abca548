/*
 * Key generation and whole-file byte I/O helpers that report failure by returning null or false
 * and logging through OnePassLogger instead of throwing.
 */
package com.priretec.fido.uaf.util;

import com.priretec.fido.uaf.auth.crypto.SignatureVerifier;
import com.priretec.fido.uaf.processor.AuthPubKey;
import com.dalleria.common.logger.OnePassLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class ETRICertificate {
	/**
	 * Tag passed as the first argument to every log call here.
	 */
	private static final String CLASS_NAME = "ETRICertificate";

	public static KeyPair generateRsaKeyPair() {
		KeyPairGenerator gen;
		SecureRandom random;
		try {
			// If either lookup fails, the message is logged and null is returned, so callers must
			// null-check the key pair.
			random = SecureRandom.getInstance("");
			
			gen = KeyPairGenerator.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			OnePassLogger.d(CLASS_NAME, SignatureVerifier.decodeString(""), e.getMessage());
			return null;
		}
		
		// Keys are 2048-bit RSA, drawn with the random source obtained above.
		gen.initialize(2048, random);

		return gen.generateKeyPair();
	}
	
	public static byte[] readFile(String filePath) {
		try {
			FileInputStream fis = new FileInputStream(filePath);  
			ByteArrayOutputStream bos = new ByteArrayOutputStream();  
			
			byte[] buf = new byte[512];  
			int read = 0;
			// Reading goes in 512-byte chunks until read returns -1, so a file of any size is
			// collected whole.
			while((read = fis.read(buf)) != -1) {
				bos.write(buf, 0, read);
			}
			
			fis.close();
			
			return bos.toByteArray(); 
		}
		catch(FileNotFoundException ex) {
			OnePassLogger.d(CLASS_NAME, AuthPubKey.decodeString(""), ex.getMessage());
			return null;
		} 
		catch(IOException ex) {  
			OnePassLogger.d(CLASS_NAME, SignatureVerifier.decodeString(""), ex.getMessage());
			return null;
		}
	}

	public static boolean writeFile(byte[] data, String filePath) {
		FileOutputStream out = null;

		try {
			File file = new File(filePath);
			out = new FileOutputStream(file);
			out.write(data);
		} catch(IOException ioe){
			return false;
		} finally {
			// Closing still runs here after a failure; a close error is ignored, and a successful
			// write still returns true.
			if (out != null) {
				try{
					out.close();
				}catch(IOException ioe){
				}
			}
		}
		return true;
	}
	
}
