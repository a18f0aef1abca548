package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

/** PKCS#1 RSAPublicKey: SEQUENCE { modulus INTEGER, publicExponent INTEGER }. */
public final class KSPkcs1PublicKey {
	public byte[] modulus;
	public byte[] publicExponent;

	public KSPkcs1PublicKey(byte[] der) throws RSKSWException {
		if (der == null) {
			throw new RSKSWException(-8002);
		}
		int idx = KSDer.dSEQUENCE(der, 0).ret;
		KSDerType n = KSDer.dINTEGER(der, idx);
		modulus = n.dest;
		publicExponent = KSDer.dINTEGER(der, idx + n.ret).dest;
	}

	// hidden-string decoder calls: no decoder here, the argument comes back unchanged
	public static String decode(String s) { return s; }
	public static String decodeString(String s) { return s; }
	public static String decryptString(String s) { return s; }
	public static String ofMapImpl(String s) { return s; }
	public static String anyValidIdentifierName(String s) { return s; }
}
