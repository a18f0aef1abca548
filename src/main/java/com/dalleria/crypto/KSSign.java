package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;

/**
 * Signing entry points. The certificate forms decrypt the certificate's private key with the
 * password, then sign through the crypto core. Brief (raw) signatures take the data in the output
 * buffer and its length, 4 bytes big-endian, in out_len; the core writes the signature back there.
 */
public final class KSSign {
	private static final int BUFFER_SIZE = 6144;

	private KSSign() {
	}

	private interface Signer {
		int sign(byte[] out, byte[] outLen);
	}

	private static byte[] brief(byte[] data, Signer signer) throws RSKSWException {
		if (data == null || data.length > BUFFER_SIZE) {
			throw new RSKSWException(-8002);
		}
		byte[] out = new byte[BUFFER_SIZE];
		System.arraycopy(data, 0, out, 0, data.length);
		byte[] outLen = { (byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length };
		return result(out, signer.sign(out, outLen));
	}

	private static byte[] result(byte[] out, int len) throws RSKSWException {
		if (len < 0) {
			throw new RSKSWException(len);
		}
		return KSPkcs8Util.copy(out, len);
	}

	private static byte[] key(RSKSWCertificate cert, byte[] pwd) throws RSKSWException {
		return new KSPkcs8Util().getDecryptedPrivateKey(cert.getKeyData(), pwd);
	}

	public static byte[] briefSign(byte[] priKey, byte[] data, int signAlg) throws RSKSWException {
		return brief(data, (out, outLen) -> KSNative.getInstance().BriefSign(out, outLen, outLen.length, priKey, priKey.length, signAlg));
	}

	public static byte[] briefSign(RSKSWCertificate cert, byte[] data, byte[] pwd) throws RSKSWException {
		byte[] key = key(cert, pwd);
		return brief(data, (out, outLen) -> KSNative.getInstance().BriefSign(out, outLen, cert.getCertData(), key));
	}

	public static byte[] koscomBriefSign(RSKSWCertificate cert, byte[] data, byte[] pwd) throws RSKSWException {
		byte[] key = key(cert, pwd);
		return brief(data, (out, outLen) -> KSNative.getInstance().KoscomBriefSign(out, outLen, cert.getCertData(), key));
	}

	public static byte[] koscomSign(RSKSWCertificate cert, byte[] data, byte[] pwd) throws RSKSWException {
		byte[] key = key(cert, pwd);
		return brief(data, (out, outLen) -> KSNative.getInstance().KoscomSign(out, outLen, cert.getCertData(), key));
	}

	public static byte[] cmsSign(RSKSWCertificate cert, byte[] data, byte[] pwd) throws RSKSWException {
		byte[] out = new byte[BUFFER_SIZE];
		return result(out, KSNative.getInstance().CMSSign(out, data, cert.getCertData(), key(cert, pwd)));
	}

	/** Signs data followed by withPwd, as the self check does. */
	public static byte[] cmsSign(RSKSWCertificate cert, byte[] data, byte[] pwd, byte[] withPwd) throws RSKSWException {
		if (withPwd == null || withPwd.length == 0) {
			return cmsSign(cert, data, pwd);
		}
		byte[] content = new byte[data.length + withPwd.length];
		System.arraycopy(data, 0, content, 0, data.length);
		System.arraycopy(withPwd, 0, content, data.length, withPwd.length);
		return cmsSign(cert, content, pwd);
	}

	/** Detached CMS signature over a message digest; signingTime may be null. */
	public static byte[] cmsSignDetached(RSKSWCertificate cert, byte[] digest, byte[] pwd, byte[] signingTime) throws RSKSWException {
		byte[] out = new byte[BUFFER_SIZE];
		return result(out, KSNative.getInstance().CMSSignDetached(out, digest, cert.getCertData(), key(cert, pwd), signingTime));
	}

	public static int envIDNandRandom(byte[] out, byte[] idn, int idnLen, byte[] random, int randomLen, byte[] serverCert, int serverCertLen) {
		return KSNative.getInstance().EnvIDNandRandom(out, idn, idnLen, random, randomLen, serverCert, serverCertLen);
	}

	public static int envIDNandRandomWhitoutIDN(byte[] out, byte[] random, int randomLen, byte[] serverCert, int serverCertLen) {
		return KSNative.getInstance().EnvIDNandRandomWhitoutIDN(out, random, randomLen, serverCert, serverCertLen);
	}
}
