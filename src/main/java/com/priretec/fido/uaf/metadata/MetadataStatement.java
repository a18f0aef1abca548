package com.priretec.fido.uaf.metadata;

public class MetadataStatement {
	public static String decrypt(String s) { return s; }
	public static String decodeString(String s) { return s; }
	public static String unscramble(String s) { return s; }
}
