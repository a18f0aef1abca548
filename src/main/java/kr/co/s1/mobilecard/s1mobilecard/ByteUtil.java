package kr.co.s1.mobilecard.s1mobilecard;

public class ByteUtil {

	/**
	 * Hex for logs; a null array gives "null".
	 */
	public static String changeString(byte[] b) {
		return b == null ? "null" : toHexString(b);
	}

	/**
	 * {0x31, 0xAB} gives "31AB".
	 */
	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xff));
		}
		return sb.toString();
	}

	/**
	 * One byte as two hex digits: 13 gives "0D".
	 */
	public static String int2Hex(int i) {
		return String.format("%02X", i & 0xff);
	}

	public static int toInt(byte b) {
		return b & 0xff;
	}
}
