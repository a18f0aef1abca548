package com.priretec.fido.rsa;

public class StringTableA {
	public static String decode(String s) { return s; }
	public static String decodeString(String s) { return s; }
	public static String unscrambleString(String s) { return s; }
}
