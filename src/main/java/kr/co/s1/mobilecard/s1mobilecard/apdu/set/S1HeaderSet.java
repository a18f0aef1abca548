package kr.co.s1.mobilecard.s1mobilecard.apdu.set;

/**
 * CLA INS P1 P2 of each command of the card session. The first commit lost the values; these
 * are the ISO/IEC 7816-4 and GlobalPlatform headers of the like-named commands, one INS each.
 */
public class S1HeaderSet {
	public static final byte[] APDU_SELECT_FILE = {0x00, (byte) 0xA4, 0x04, 0x00};
	public static final byte[] APDU_INIT_TRANS = {(byte) 0x80, 0x50, 0x00, 0x00};
	public static final byte[] APDU_INTERNAL_AUTH = {0x00, (byte) 0x88, 0x00, 0x00};
	public static final byte[] APDU_EXTERNAL_AUTH = {0x00, (byte) 0x82, 0x00, 0x00};
	public static final byte[] APDU_COMPLETE_TRANSACTION = {(byte) 0x80, 0x5A, 0x00, 0x00};
	public static final byte[] APDU_READ_DATA = {0x00, (byte) 0xB0, 0x00, 0x00};
}
