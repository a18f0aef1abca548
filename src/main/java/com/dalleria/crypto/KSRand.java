package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

import java.security.SecureRandom;

/** Random bytes for keys, IVs and session ids. */
public final class KSRand {
	private static final SecureRandom random = new SecureRandom();

	public byte[] getRand(int len) throws RSKSWException {
		if (len <= 0) {
			throw new RSKSWException(-8002);
		}
		byte[] out = new byte[len];
		random.nextBytes(out);
		return out;
	}
}
