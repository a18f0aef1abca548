/*
 * Holds one authenticator key record: a key id, the public key as text, and short codes for key
 * format and signing algorithm. It also offers a static XOR decoder with two aliases.
 */
package com.priretec.fido.uaf.processor;

public class AuthPubKey {
	private String keyId;
	private String publicKey;
	private short	publicKeyFormat;
	private short	signAlgorithm;

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public short getPublicKeyFormat() {
		return publicKeyFormat;
	}

	/**
	 * The int argument is narrowed to its low 16 bits. For example, 65536 is stored as 0 and 40000
	 * as -25536, and the same applies to setSignAlgorithm.
	 */
	public void setPublicKeyFormat(int publicKeyFormat) {
		this.publicKeyFormat = (short)publicKeyFormat;
	}

	public short getSignAlgorithm() {
		return signAlgorithm;
	}

	public void setSignAlgorithm(int signAlgorithm) {
		this.signAlgorithm = (short)signAlgorithm;
	}

	
	/**
	 * decodeString and decodeText both just delegate to unscramble.
	 */
	public static String decodeString(String s) { return unscramble(s); }
	public static String decodeText(String s) { return unscramble(s); }

	public static String unscramble (String s) {
		// Working back from the last character, characters are XORed with 0x65 and 0x49 in turn,
		// so the last character always gets 0x65, and the output keeps the input's length.
		char[] inFunc = new char[s.length()];
		for (int i = s.length()-1 ; i >= 0 ; i--) {
			inFunc[i] = (char) (s.charAt(i) ^ 0x65);
			if(i-1 < 0) break;
			inFunc[i-1]=(char) (s.charAt(i-1) ^ 0x49);
			i--;
		}
		return new String(inFunc);
	}

}
