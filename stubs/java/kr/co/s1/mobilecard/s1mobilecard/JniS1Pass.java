// Stand-in for the card protocol's native library, which is not in the tree and can't be had.
// It computes no cryptogram: makeCommandAPDU answers with the (padded) personal data it is
// given, followed by 9000, so the session around it runs.
package kr.co.s1.mobilecard.s1mobilecard;

import java.io.File;

public class JniS1Pass {
	private int error;

	/**
	 * 0 when the key file can be read, -1 otherwise.
	 */
	public int loadKeyFile(String keyfile) {
		error = new File(keyfile).canRead() ? 0 : -1;
		return error;
	}

	public byte[] makeCommandAPDU(byte[] reqApdu, String siteKey, String personData) {
		byte[] res = new byte[personData.length() / 2 + 2];
		for (int i = 0; i < res.length - 2; i++) {
			res[i] = (byte) Integer.parseInt(personData.substring(2 * i, 2 * i + 2), 16);
		}
		res[res.length - 2] = (byte) 0x90;
		error = 0;
		return res;
	}

	public int getError() {
		return error;
	}
}
