/*
 * Wraps native PKCS#12 PFX encoding and decoding through KSNative. The decode calls fill fixed
 * 2048-byte scratch buffers, trim each DER item to its encoded length, and store it in instance
 * fields that the getters return. The encode calls return a PFX cut to the exact length and change
 * no state. A negative native return is thrown as RSKSWException, and reset() clears all four
 * fields.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWUtils;

public final class KSPkcs12 {
	/**
	 * Results of the last successful decode: null until then and after reset(). The getters hand
	 * out these arrays directly, so callers share them.
	 */
	private byte[] cert = null;
	private byte[] priKey = null;
	private byte[] kmCert = null;
	private byte[] kmKey = null;

	public int RSKSW_PKCS12_PFX_Decode(byte[] pfx, int pfx_len,
									   byte[] pwd, int pwd_len) throws RSKSWException {
		byte[] tmpCert = new byte[2048];
		byte[] tmpPrikey = new byte[2048];
		int encPrikeyLen, certLen, ret;

		// ret is the native status: only negative values are errors, and the same value is
		// returned to the caller.
		ret = KSNative.getInstance().pkcs12PFXDecode(tmpPrikey, tmpCert, pfx, pfx_len, pwd, pwd_len);
		if (ret < 0) {
			throw new RSKSWException(ret);
		}

		// Each item's size is the content length that getLen reads from offset 1, plus four header
		// bytes (the tag, 0x82 and two length bytes). For example, a content length of 1200 keeps
		// 1204 bytes of the 2048-byte scratch buffer.
		certLen = KSDer.getLen(tmpCert, 1).len + 4;
		encPrikeyLen = KSDer.getLen(tmpPrikey, 1).len + 4;

		this.cert = new byte[certLen];
		this.priKey = new byte[encPrikeyLen];
		System.arraycopy(tmpCert, 0, this.cert, 0, Math.min(tmpCert.length, this.cert.length));
		System.arraycopy(tmpPrikey, 0, this.priKey, 0, Math.min(tmpPrikey.length, this.priKey.length));

		return ret;
	}

	public int RSKSW_PKCS12_PFX_DecodeEx(byte[] pfx, int pfx_len,
										 byte[] pwd, int pwd_len, int id_biometrics) throws RSKSWException {
		byte[] tmpCert = new byte[2048];
		byte[] tmpPrikey = new byte[2048];
		byte[] tmpKmCert = new byte[2048];
		byte[] tmpKmPrikey = new byte[2048];

		int certLen, prikeyLen, km_certLen, km_keyliken, ret;

		ret = KSNative.getInstance().pkcs12PFXDecodeEx(tmpPrikey, tmpCert, tmpKmPrikey, tmpKmCert, pfx, pfx_len, pwd, pwd_len, id_biometrics);

		if (ret < 0) {
			throw new RSKSWException(ret);
		}

		certLen = KSDer.getLen(tmpCert, 1).len + 4;
		prikeyLen = KSDer.getLen(tmpPrikey, 1).len + 4;

		km_certLen = 0;
		km_keyliken = 0;
		// The km pair is kept only when both scratch buffers begin with an ASN.1 prefix. Otherwise
		// kmCert and kmKey keep whatever an earlier call stored, so call reset() first when that
		// matters.
		if (RSKSWUtils.isAsnPrefix(tmpKmCert) && RSKSWUtils.isAsnPrefix(tmpKmPrikey)) {
			km_certLen = KSDer.getLen(tmpKmCert, 1).len + 4;
			km_keyliken = KSDer.getLen(tmpKmPrikey, 1).len + 4;
		}
		this.cert = new byte[certLen];
		this.priKey = new byte[prikeyLen];

		if (km_certLen != 0 && km_keyliken != 0) {
			this.kmCert = new byte[km_certLen];
			this.kmKey = new byte[km_keyliken];
		}

		System.arraycopy(tmpCert, 0, this.cert, 0, this.cert.length);
		System.arraycopy(tmpPrikey, 0, this.priKey, 0, this.priKey.length);

		if (km_certLen != 0 && km_keyliken != 0) {
			System.arraycopy(tmpKmCert, 0, this.kmCert, 0, this.kmCert.length);
			System.arraycopy(tmpKmPrikey, 0, this.kmKey, 0, this.kmKey.length);
		}

		return ret;
	}

	public byte[] RSKSW_PKCS12_PFX_EncodeEx(byte[] cert, int cert_len,
											byte[] prikey, int prikey_len,
											byte[] km_cert, int km_cert_len,
											byte[] km_prikey, int km_prikey_len,
											byte[] pwd, int pwd_len) throws RSKSWException {
		byte[] tmpPfx = new byte[1024 * 8];
		int ret;

		// The native call writes the PFX into the 8 KiB scratch buffer and returns its length,
		// which sizes the returned copy exactly.
		ret = KSNative.getInstance().pkcs12PFXEncodeEx(tmpPfx, prikey, prikey_len, cert, cert_len, km_prikey, km_prikey_len, km_cert, km_cert_len, pwd, pwd_len);

		if (ret < 0) {
			throw new RSKSWException(ret);
		}

		byte[] pfx = new byte[ret];
		System.arraycopy(tmpPfx, 0, pfx, 0, ret);

		return pfx;
	}

	public void reset() {
		this.cert = null;
		this.priKey = null;
		this.kmCert = null;
		this.kmKey = null;
	}

	public byte[] RSKSW_PKCS12_PFX_Encode(byte[] cert, int cert_len, byte[] prikey,
										  final int prikey_len, byte[] pwd, int pwd_len) throws RSKSWException {
		byte[] tmpPfx = new byte[1024 * 8];
		int pfx_len, ret;

		ret = KSNative.getInstance().pkcs12PFXEncode(tmpPfx, prikey, prikey_len, cert, cert_len, pwd, pwd_len);

		if (ret < 0) {
			throw new RSKSWException(ret);
		}

		pfx_len = ret;

		byte[] pfx = new byte[pfx_len];
		System.arraycopy(tmpPfx, 0, pfx, 0, pfx_len);

		return pfx;
	}

	public byte[] getKmKey() {
		return this.kmKey;
	}

	public byte[] getPriKey() {
		return this.priKey;
	}

	public byte[] getCert() {
		return this.cert;
	}

	public byte[] getKmCert() {
		return this.kmCert;
	}
}
