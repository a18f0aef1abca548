package kr.co.s1.mobilecard.s1mobilecard.apdu;

public class CryptUtils {

	/**
	 * ISO/IEC 9797-1 padding method 2 on a hex string: "80", then "00" up to a whole 16-byte block.
	 */
	public static String add80Padding(String hex) {
		StringBuilder sb = new StringBuilder(hex).append("80");
		while (sb.length() % 32 != 0) {
			sb.append("00");
		}
		return sb.toString();
	}
}
