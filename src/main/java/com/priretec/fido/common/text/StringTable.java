package com.priretec.fido.common.text;

public class StringTable {
	public static String decode(String s) { return s; }
}
