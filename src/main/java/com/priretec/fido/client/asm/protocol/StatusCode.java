package com.priretec.fido.client.asm.protocol;

public class StatusCode {
	public static String unscramble(String s) { return s; }
}
