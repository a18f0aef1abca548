package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

/**
 * Builds a PKCS#8 EncryptedPrivateKeyInfo from a PrivateKeyInfo, with the identity-check random
 * added as its randomNum attribute. An empty array tells the caller that encoding failed.
 */
public final class KSPkcs8 {
	private final int iterations;

	public KSPkcs8() {
		this(2048);
	}

	public KSPkcs8(int iterations) {
		this.iterations = iterations;
	}

	public byte[] EncryptedPrivateKeyInfo(byte[] priKeyInfo, byte[] pwd, byte[] random) {
		return EncryptedPrivateKeyInfo2(priKeyInfo, pwd, random, 0, null);
	}

	public byte[] EncryptedPrivateKeyInfo2(byte[] priKeyInfo, byte[] pwd, byte[] random, int modeCode, String oid) {
		try {
			byte[] info = withRandom(priKeyInfo, random);
			byte[] salt = new KSRand().getRand(8);
			byte[] out = new byte[6144];
			int len = KSNative.getInstance().pkcs8PbesEncode(out, info, info.length, pwd, pwd.length, salt, salt.length, iterations, modeCode, oid);
			return len < 0 ? new byte[0] : KSPkcs8Util.copy(out, len);
		} catch (RSKSWException e) {
			return new byte[0];
		}
	}

	/** PrivateKeyInfo with attributes [0] { SEQUENCE { randomNum, SET { BIT STRING random } } } appended. */
	private static byte[] withRandom(byte[] priKeyInfo, byte[] random) throws RSKSWException {
		if (random == null) {
			return priKeyInfo;
		}
		byte[] bits = new byte[random.length + 1];
		System.arraycopy(random, 0, bits, 1, random.length);
		byte[] attr = KSDer.SEQUENCE(concat(KSPkcs8Util.randomNum, KSDer.SET(KSDer.setTypeLen(KSDer.DERTYPE_BITSTRING, bits))));
		KSDerType seq = KSDer.dSEQUENCE(priKeyInfo, 0);
		byte[] body = new byte[seq.len];
		System.arraycopy(priKeyInfo, seq.ret, body, 0, seq.len);
		return KSDer.SEQUENCE(concat(body, KSDer.CONTEXTSPECIFIC(attr, (byte) 0)));
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}
}
