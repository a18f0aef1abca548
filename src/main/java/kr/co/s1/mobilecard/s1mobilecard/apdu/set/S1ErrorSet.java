package kr.co.s1.mobilecard.s1mobilecard.apdu.set;

/**
 * Status words of refused commands (ISO/IEC 7816-4).
 */
public class S1ErrorSet {
	public static final byte[] ERROR_CONDITION_NOT_SATISFIED = {0x69, (byte) 0x85};
	public static final byte[] ERROR_WRONG_P1_OR_P2 = {0x6B, 0x00};
}
