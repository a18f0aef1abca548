package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWUtils;

import java.io.IOException;

/**
 * Password-based encrypted private keys (PKCS#8 EncryptedPrivateKeyInfo): decrypt, check and
 * change the password, read the identity-check random kept among the key's attributes.
 */
public final class KSPkcs8Util {
	/** 1.2.410.200004.10.1.1.3, the attribute that holds the identity-check random */
	static final byte[] randomNum = { 0x06, 0x0A, 0x2A, (byte) 0x83, 0x1A, (byte) 0x8C, (byte) 0x9A, 0x44, 0x0A, 0x01, 0x01, 0x03 };
	private static final int BUFFER_SIZE = 6144;

	public byte[] getDecryptedPrivateKey(byte[] encKey, byte[] pwd) throws RSKSWException {
		if (encKey == null || pwd == null) {
			throw new RSKSWException(-8002);
		}
		byte[] out = new byte[BUFFER_SIZE];
		int len = KSNative.getInstance().pkcs8PbesDecode(out, pwd, pwd.length, encKey, encKey.length);
		if (len < 0) {
			throw new RSKSWException(len);
		}
		return copy(out, len);
	}

	public boolean checkPwd(byte[] encKey, byte[] pwd) throws RSKSWException {
		try {
			return getDecryptedPrivateKey(encKey, pwd).length > 0;
		} catch (RSKSWException e) {
			if (e.errorCode == -8002) {
				throw e;
			}
			return false;
		}
	}

	public byte[] makeChangedBytePwdPrivateKey(byte[] encKey, byte[] oldPwd, byte[] newPwd) {
		byte[] out = new byte[BUFFER_SIZE];
		int len = KSNative.getInstance().pkcs8UtilChangePassword(out, encKey, encKey.length, newPwd, newPwd.length, oldPwd, oldPwd.length);
		return len < 0 ? null : copy(out, len);
	}

	public int changePwd(String keyPath, byte[] oldPwd, byte[] newPwd) throws RSKSWException {
		try {
			byte[] changed = makeChangedBytePwdPrivateKey(RSKSWUtils.readFile(keyPath), oldPwd, newPwd);
			if (changed == null) {
				return -8501;
			}
			RSKSWUtils.saveFile(keyPath, changed);
			return 0;
		} catch (IOException e) {
			throw new RSKSWException(-8009);
		}
	}

	/** The BIT STRING value of the randomNum attribute of the decrypted PrivateKeyInfo. */
	public byte[] getRandom(byte[] encKey, byte[] pwd) throws RSKSWException {
		byte[] info = getDecryptedPrivateKey(encKey, pwd);
		for (int i = 0; i + randomNum.length < info.length; i++) {
			if (KSDer.byteCompare(randomNum, 0, info, i, randomNum.length) == 0) {
				int idx = i + randomNum.length;
				idx += KSDer.dSET(info, idx).ret;
				KSDerType bits = KSDer.dBITSTRING(info, idx);
				return bits.dest;
			}
		}
		throw new RSKSWException(-8142);
	}

	/** Signs data with the key and checks the signature against the certificate; 0 when they match. */
	public int selfVerify(String certPath, String keyPath, byte[] data, byte[] pwd) throws RSKSWException {
		byte[] cert;
		byte[] key;
		try {
			cert = RSKSWUtils.readFile(certPath);
			key = getDecryptedPrivateKey(RSKSWUtils.readFile(keyPath), pwd);
		} catch (IOException e) {
			return -8009;
		}
		byte[] sign = KSSign.briefSign(key, data, KSNative.getInstance().getSignAlg(cert));
		return KSNative.getInstance().checkSign(cert, sign) < 0 ? -8511 : 0;
	}

	static byte[] copy(byte[] buf, int len) {
		byte[] out = new byte[len];
		System.arraycopy(buf, 0, out, 0, len);
		return out;
	}
}
