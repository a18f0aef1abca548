package com.priretec.fido.uaf.auth.crypto;

public class SignatureVerifier {
	public static String decodeString(String s) { return s; }
	public static String unscramble(String s) { return s; }
}
