/*
 * Maps the numeric status codes defined here to description strings, each produced by passing a
 * literal through an unscramble helper. The class's own unscramble delegates to decodeString, a
 * character transform that undoes itself. describeStatus is a stateless lookup.
 */
package com.priretec.fido.uaf.application;

import com.priretec.fido.uaf.metadata.MetadataTOCJwt;

public class StatusCode {
	public static final int OK = 0;
	public static final int SUCCESS = 1200;
	
	public static final int E1202 = 1202;
	public static final int E1400 = 1400;
	public static final int E1401 = 1401;
	public static final int E1403 = 1403;
	public static final int E1404 = 1404;
	public static final int E1408 = 1408;
	public static final int E1480 = 1480;
	public static final int E1481 = 1481;
	
	public static final int E1500 = 1500;

	public static final int E1490 = 1490;
	public static final int E1491 = 1491;
	public static final int E1492 = 1492;
	public static final int E1493 = 1493;
	public static final int E1494 = 1494;
	public static final int E1495 = 1495;
	public static final int E1496 = 1496;
	public static final int E1497 = 1497;
	public static final int E1498 = 1498;

	/**
	 * Decodes its literal again on every call, since nothing is cached. Codes with no case of
	 * their own, such as OK and E1481, fall through to the default string.
	 */
	public static String describeStatus(int code) {
		String s;		
		switch (code) {
		case SUCCESS:
			s= MetadataTOCJwt.unscramble("");
			break;
		case E1202:
			s= Authenticator.unscramble("");
			break;
		case E1400:
			s= MetadataTOCJwt.unscramble("");
			break;	          
		case E1403:
			s= MetadataTOCJwt.unscramble("");
			break;
		case E1401:
			s= Authenticator.unscramble("");
			break;
		case E1404:
			s= Authenticator.unscramble("");
			break;
		case E1408:
			s= MetadataTOCJwt.unscramble("");
			break;
		case E1480:
			s= Authenticator.unscramble("");
			break;
			
		case E1500:
			s= Authenticator.unscramble("");
			break;
			
		case E1490:
			s= MetadataTOCJwt.unscramble("");
			break;
		case E1491:
			s= Authenticator.unscramble("");
			break;
		case E1492:
			s= MetadataTOCJwt.unscramble("");
			break;
		case E1493:
			s= Authenticator.unscramble("");
			break;
		case E1494:
			s= MetadataTOCJwt.unscramble("");
			break;
		case E1495:
			s= Authenticator.unscramble("");
			break;
		case E1496:
			s= MetadataTOCJwt.unscramble("");
			break;
		case E1497:
			s= Authenticator.unscramble("");
			break;
		case E1498:
			s= MetadataTOCJwt.unscramble("");
			break;
		default:
			s= MetadataTOCJwt.unscramble("");
		}
		return s;
		
	}
	
	/**
	 * Only forwards to decodeString, so both names give the same result.
	 */
	public static String unscramble(String s) { return decodeString(s); }

	// XORs the characters from the last one backwards, alternating keys 0x3F and 0x45.
	public static String decodeString(String s) {
		char[] c = new char[s.length()];
		// XOR with a fixed key undoes itself, so applying decodeString twice returns the input.
		// For a three-character input, indexes 2 and 0 use 0x3F and index 1 uses 0x45. An empty
		// string yields an empty string.
		int i = s.length() - 1;
		while (i >= 0) {
			c[i] = (char) (s.charAt(i--) ^ 0x3F);
			// On odd-length input the first character is consumed by the 0x3F step, and this exit
			// keeps the next step from reading index -1.
			if (i < 0)
				break;
			c[i] = (char) (s.charAt(i--) ^ 0x45);	
		}
		return new String(c);
	}
	
}
