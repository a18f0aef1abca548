package com.priretec.fido.uaf.metadata;

public class MetadataTOCJwt {
	public static String decode(String s) { return s; }
	public static String decodeLabel(String s) { return s; }
	public static String decodeString(String s) { return s; }
	public static String unscramble(String s) { return s; }
}
