package com.priretec.fido.uaf.metadata;

public class CodeAccuracyDescriptor {
	private short base;
	private short minLength;
	private short maxRetries;
	private short blockSlowdown;

	public static String decode(String s) { return s; }
}
