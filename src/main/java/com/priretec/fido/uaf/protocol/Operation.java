package com.priretec.fido.uaf.protocol;

public class Operation {
	public static String decode(String s) { return s; }
}
