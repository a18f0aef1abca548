/*
 * Provides password-based encryption. A password and salt are stretched by PBKDF1 (iterated
 * SHA-1), PBKDF2 (HMAC-SHA1) or a PKCS#12-style SHA-1 KDF into a key for SEED, ARIA or triple-DES
 * in CBC mode. The algorithmId field, set by the constructors or setAlgorithmId, selects the
 * derivation and the cipher. The iv field carries the CBC IV between calls: PBKDF1 overwrites it,
 * while the PBES2 paths read it as stored. Encryption appends block padding; decryption returns
 * null when the plaintext does not start with 0x30 or the padding bytes disagree.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

import java.util.Arrays;

public final class KSPkcs5 {
	public static final int PKCS5OID_BIOMETRIC = 25856;    /* 0x6500 */
	public static final int PKCS5OID_BIOMETRIC_FINGERPRINT = 25856 + 2;
	public static final int PKCS5OID_BIOMETRIC_PATTERN = 25856 + 10;
	public static final int PKCS5OID_BIOMETRIC_PIN = 25856 + 9;

	public static final int PKCS5OID_PBKDF2 = 12;
	public static final int PKCS5OID_PBEWithSHA1AndTDES = 3;
	public static final int PKCS5OID_PBEWithSHA1AndSEED = 4;
	public static final int PKCS5OID_PBEWithSHA1AndARIA = 20;
	public static final int PKCS5OID_PBEWithSHA1AndSEED1 = 15;
	public static final int PKCS5OID_PBES2 = 13;
	public static final int PKCS5OID_PKCS12KDF = 12;

	public static final int USIZE = 20;
	public static final int VSIZE = 64;

	/**
	 * CBC IV shared by the derivation and cipher calls. It is null after the no-arg constructor
	 * until PBKDF1 runs, so the PBES2 calls on such an instance need the IV constructor instead.
	 */
	private byte[] iv;

	final public byte[] Pbes2Encrypt(byte data[], byte pwd[], byte salt[],
									 int iterCnt) throws RSKSWException {
		byte p2key[] = null, p2en[] = null;
		int i;

		// 16-byte key from PBKDF2. PBKDF2 leaves iv alone, so the IV used is the one from the
		// constructor or from an earlier PBKDF1.
		p2key = this.PBKDF2(pwd, salt, iterCnt, 16);

		byte p2Iv[] = this.iv;

		byte p2Tmp[] = data;
		int p2TmpLen = p2Tmp.length;
		// The pad length runs from 1 to 16, and each pad byte holds that length. For example, 20
		// data bytes get 12 bytes of 0x0C, while 32 bytes get a whole extra block of 0x10.
		int p2Plen = 16 - ((p2TmpLen) % 16);
		byte p2Data[] = new byte[p2TmpLen + p2Plen];

		System.arraycopy(p2Tmp, 0, p2Data, 0, p2TmpLen);

		for (i = 0; i < p2Plen; i++) {
			p2Data[p2TmpLen + i] = (byte) p2Plen;
		}

		p2en = new KSSeed().CBCEncrypt(p2Data, p2Iv, p2key);

		for (i = 0; i < p2key.length; i++) {
			p2key[i] = 0x00;
		}

		// p2Iv is the iv field itself, so this wipe also clears the instance's stored IV.
		for (i = 0; i < p2Iv.length; i++) {
			p2Iv[i] = 0x00;
		}

		return p2en;
	}

	final public byte[] Pbes1Encrypt(byte data[], byte pwd[], byte salt[], int iterCnt) throws RSKSWException {
		byte p2key[] = null, p2en[] = null;
		int i;

		// PBKDF1 also sets this.iv for the current algorithm, which is why it must run before p2Iv
		// is read.
		p2key = this.PBKDF1(pwd, salt, iterCnt, 16);

		byte p2Iv[] = this.iv;

		byte p2Tmp[] = data;
		int p2TmpLen = p2Tmp.length;
		int p2Plen = 16 - ((p2TmpLen) % 16);

		byte p2Data[] = new byte[p2TmpLen + p2Plen];

		System.arraycopy(p2Tmp, 0, p2Data, 0, p2TmpLen);
		for (i = 0; i < p2Plen; i++) {
			p2Data[p2TmpLen + i] = (byte) p2Plen;
		}

		p2en = new KSSeed().CBCEncrypt(p2Data, p2Iv, p2key);

		for (i = 0; i < p2key.length; i++) {
			p2key[i] = 0x00;
		}

		for (i = 0; i < p2Iv.length; i++) {
			p2Iv[i] = 0x00;
		}

		return p2en;
	}

	public byte[] Pbes1Decrypt(byte enData[], byte pwd[], byte Salt[], int n) throws RSKSWException {
		byte p2deData[] = null;
		byte pkey[] = null;

		int p2deDataLen = 0;

		// Chooses the derivation and cipher. The SEED ids use PBKDF1 with SEED. Id 12
		// (PKCS5OID_PKCS12KDF, which equals PKCS5OID_PBKDF2) uses the PKCS#12 KDF for the key (ID
		// byte 1) and the IV (ID byte 2). Any other id uses PBKDF1 with ARIA. PBKDF1 runs before
		// this.iv is read, so the IV is the freshly derived one.
		if (this.algorithmId == PKCS5OID_PBEWithSHA1AndSEED || this.algorithmId == PKCS5OID_PBEWithSHA1AndSEED1) {
			pkey = this.PBKDF1(pwd, Salt, n, 16);
			p2deData = new KSSeed().CBCDecrypt(enData, this.iv, pkey);
			p2deDataLen = p2deData.length;
		} else if (this.algorithmId == PKCS5OID_PKCS12KDF) {
			final int ITERATIONS = n;
			byte[] encKey = this.pkcs12Kdf(pwd, (byte) 1, Salt, ITERATIONS, 16);
			byte[] encIV = this.pkcs12Kdf(pwd, (byte) 2, Salt, ITERATIONS, 16);

			p2deData = new KSSeed().CBCDecrypt(enData, encIV, encKey);
			p2deDataLen = p2deData.length;
		} else {
			pkey = this.PBKDF1(pwd, Salt, n, 16);
			p2deData = new KSAria().decryptCBC(enData, this.iv, pkey);
			p2deDataLen = p2deData.length;
		}

		// The last byte gives the pad length. For example, 0x05 requires the last five bytes to
		// all be 0x05, and the result keeps the length minus 5 bytes.
		int pad = p2deData[p2deDataLen - 1] & 0x000000FF;
		int i;

		if (p2deData[0] != 0x30) { // Error Wrong password
			return null;
		} else {
			for (i = 0; i < pad; i++) {
				if (p2deData[p2deDataLen - 1 - i] != (byte) pad) {
					return null;
				}
			}
		}

		int realDataLen = p2deDataLen - pad;

		byte[] ret = new byte[realDataLen];
		System.arraycopy(p2deData, 0, ret, 0, realDataLen);

		Arrays.fill(p2deData, (byte) 0);

		return ret;
	}

	private int algorithmId;

	public KSPkcs5(byte[] iv) {
		// Copies the caller's IV and selects PBEWithSHA1AndSEED. PBKDF1 for that id replaces the
		// IV with a fixed constant.
		this.algorithmId = PKCS5OID_PBEWithSHA1AndSEED;

		this.iv = new byte[iv.length];
		System.arraycopy(iv, 0, this.iv, 0, iv.length);
	}

	public KSPkcs5() {
		// Leaves iv null; PBKDF1 for this id derives the IV from the password digest.
		this.algorithmId = PKCS5OID_PBEWithSHA1AndSEED1;
	}

	public byte[] Pbes1Encrypt(final byte[] data, final byte[] pwd, final byte[] salt) throws RSKSWException {
		// The default iteration count is 1024, for both short overloads.
		return this.Pbes1Encrypt(data, pwd, salt, 1024);
	}

	public byte[] Pbes2Encrypt(final byte[] data, final byte[] pwd, final byte[] salt) throws RSKSWException {
		return this.Pbes2Encrypt(data, pwd, salt, 1024);
	}

	final public byte[] PBKDF1(byte[] passwdReq, byte[] saltReq, int iterCntReq, int dkLenReq) throws RSKSWException {
		int iterCnt, dkLen;
		byte[] passwd, salt;
		byte[] pwsalt;
		byte[] pkey = null;
		byte[] pchar;

		// Only the SEED, SEED1 and ARIA ids are accepted. For them the key may be at most 20
		// bytes, one SHA-1 digest.
		if (dkLenReq > USIZE && this.algorithmId == PKCS5OID_PBEWithSHA1AndSEED) {
			throw new RSKSWException(KSW_EncDecCrypto.decodeString(""));
		} else if ((dkLenReq > USIZE) && (this.algorithmId == PKCS5OID_PBEWithSHA1AndSEED1)) {
			throw new RSKSWException(KSW_EncDecCrypto.decodeString(""));
		} else if ((dkLenReq > USIZE) && (this.algorithmId == PKCS5OID_PBEWithSHA1AndARIA)) {
			throw new RSKSWException(KSW_EncDecCrypto.decodeString(""));
		} else if ((this.algorithmId != PKCS5OID_PBEWithSHA1AndSEED) && (this.algorithmId != PKCS5OID_PBEWithSHA1AndSEED1) && (this.algorithmId != PKCS5OID_PBEWithSHA1AndARIA)) {
			throw new RSKSWException(KSHex.decodeString(""));
		}

		dkLen = dkLenReq;

		passwd = passwdReq;
		salt = saltReq;
		iterCnt = iterCntReq;

		pwsalt = new byte[passwd.length + salt.length];

		System.arraycopy(passwd, 0, pwsalt, 0, passwd.length);
		System.arraycopy(salt, 0, pwsalt, passwd.length, salt.length);

		KSSha1 sha1 = new KSSha1();
		// The first digest covers password followed by salt and counts as iteration one. So
		// iterCnt 1024 means 1024 SHA-1 passes in total, and iterCnt 0 or 1 gives a single pass.
		pchar = sha1.digest(pwsalt);

		for (int j = 1; j < iterCnt; j++) {
			pchar = sha1.digest(pchar);
		}

		pkey = new byte[dkLen];
		System.arraycopy(pchar, 0, pkey, 0, dkLen);

		// The IV is set as a side effect. The SEED id takes a decoded constant. SEED1 and ARIA
		// hash bytes 16 to 19 of the final digest with SHA-1 and keep the first 16 bytes of that
		// result.
		if (this.algorithmId == PKCS5OID_PBEWithSHA1AndSEED) {
			this.iv = new byte[16];
			System.arraycopy(KSW_EncDecCrypto.decodeString("").getBytes(), 0, this.iv, 0, 16);
		} else if ((this.algorithmId == PKCS5OID_PBEWithSHA1AndSEED1) || (this.algorithmId == PKCS5OID_PBEWithSHA1AndARIA)) {
			byte[] p2KeyTmp = new byte[4];

			System.arraycopy(pchar, 16, p2KeyTmp, 0, 4);
			p2KeyTmp = sha1.digest(p2KeyTmp);

			this.iv = new byte[16];
			System.arraycopy(p2KeyTmp, 0, this.iv, 0, 16);
		} else {
			throw new RSKSWException(KSHex.decodeString(""));
		}

		for (int j = 0; j < pwsalt.length; j++) {
			pwsalt[j] = 0x00;
		}

		return pkey;
	}

	final public byte[] PBKDF2(byte[] passwdReq, byte[] saltReq, int iterCntReq, int dkLenReq) throws RSKSWException {
		int iterCnt, dkLen;
		byte[] passwd, salt;
		byte[] dk;
		byte[] u, u1, t;

		dk = new byte[dkLenReq];
		dkLen = dkLenReq;

		passwd = passwdReq;
		salt = saltReq;
		iterCnt = iterCntReq;

		int hlen = USIZE;

		byte[] nx;
		int count = 1;
		int outPos = 0;

		// Each pass produces one 20-byte block T = U1 xor ... xor Uc, where U1 is the HMAC over
		// the salt followed by the big-endian block counter. A 24-byte request takes all 20 bytes
		// of block 1 and 4 bytes of block 2; exactly 20 bytes ends after block 1.
		while (dkLen > 0) {
			nx = new byte[4];
			nx[0] = (byte) ((count >>> 24) & 0xFF);
			nx[1] = (byte) ((count >>> 16) & 0xFF);
			nx[2] = (byte) ((count >>> 8) & 0xFF);
			nx[3] = (byte) (count & 0xFF);

			// Copy the salt part into concatS
			byte[] concatS = new byte[salt.length + nx.length];
			System.arraycopy(salt, 0, concatS, 0, salt.length);

			// Copy the converted 4 bytes at the end of salt
			System.arraycopy(nx, 0, concatS, salt.length, nx.length);

			u = new KSHmacSha().hmacSha(concatS, passwd);

			t = new byte[USIZE];

			System.arraycopy(u, 0, t, 0, USIZE);

			for (int j = 2; j <= iterCnt; j++) {
				u1 = new KSHmacSha().hmacSha(u, passwd);
				u = u1;
				for (int k = 0; k < USIZE; k++) {
					t[k] = (byte) (t[k] ^ u[k]);
				}
			}

			if (dkLen < hlen) {
				System.arraycopy(t, 0, dk, outPos, dkLen);
				outPos += dkLen;
				dkLen = 0;
			} else {
				System.arraycopy(t, 0, dk, outPos, hlen);
				outPos += hlen;
				dkLen -= hlen;
				count++;
			}
		}
		return dk;
	}

	public byte[] Pbes2Decrypt(byte[] enData, byte[] pwd, byte[] Salt, int n) throws RSKSWException {
		byte[] p2deData = null;
		byte[] iv = null;

		// The IV is read as stored, since PBKDF2 never changes it.
		iv = this.iv;

		int p2deDataLen = 0;

		if (this.algorithmId == PKCS5OID_PBEWithSHA1AndSEED || this.algorithmId == PKCS5OID_PBEWithSHA1AndSEED1) {
			p2deData = new KSSeed().CBCDecrypt(enData, iv, this.PBKDF2(pwd, Salt, n, 16));
			p2deDataLen = p2deData.length;
		} else if (this.algorithmId == PKCS5OID_PBEWithSHA1AndARIA) {
			p2deData = new KSAria().decryptCBC(enData, iv, this.PBKDF2(pwd, Salt, n, 16));
			p2deDataLen = p2deData.length;
		} else if (this.algorithmId == PKCS5OID_PBEWithSHA1AndTDES) {
			// Triple-DES takes a 24-byte key, which PBKDF2 builds from two HMAC blocks.
			p2deData = new KSTdes().decryptCBC(enData, iv, this.PBKDF2(pwd, Salt, n, 24));
			p2deDataLen = p2deData.length;
		}

		// Same acceptance rule as Pbes1Decrypt: a first byte other than 0x30, or any pad byte that
		// differs from the last byte, yields null.
		int pad = p2deData[p2deDataLen - 1] & 0x000000FF;
		int i;

		if (p2deData[0] != 0x30) { // Error Wrong password
			return null;
		} else {
			for (i = 0; i < pad; i++) {
				if (p2deData[p2deDataLen - 1 - i] != (byte) pad) {
					return null;
				}
			}
		}

		int realDataLen = p2deDataLen - pad;

		byte[] ret = new byte[realDataLen];
		System.arraycopy(p2deData, 0, ret, 0, realDataLen);

		return ret;
	}

	public byte[] PKCS12_INT_ModAddInc(byte[] bignumS, byte[] smallnumS, int NoL) throws RSKSWException {
		int ret = 0;
		int[] dbignumS, dsmallnumS, dRes;
		int dbignumS_len, dsmallnumS_len, dRes_len, realLen;
		byte[] bret = null;

		if (bignumS == null || smallnumS == null) {
			throw new RSKSWException(KSHex.decodeString(""));
		}

		// Both octet strings become int-word numbers for KSBigInt. The sum buffer then goes
		// through increments and is cut to NoL/4 words, i.e. NoL bytes. For example, NoL 64 keeps
		// at most 16 words before I2OSP turns them back into bytes.
		dbignumS = KSPkcs1.OS2IP(bignumS);
		dbignumS_len = dbignumS.length;

		dsmallnumS = KSPkcs1.OS2IP(smallnumS);
		dsmallnumS_len = dsmallnumS.length;

		KSBigInt cbi = new KSBigInt();
		ret = cbi.add(dbignumS, dbignumS_len, dsmallnumS, dsmallnumS_len);

		if (ret != 0) {
			dRes = cbi.increments(cbi._buf2);
		} else {
			dRes = null;
		}
		dRes_len = dRes.length;

		if (dRes_len > NoL / 4) {
			realLen = NoL / 4;
		} else {
			realLen = dRes_len;
		}

		dRes_len = realLen;

		int newDres[] = new int[dRes_len];
		System.arraycopy(dRes, 0, newDres, 0, dRes_len);

		bret = KSPkcs1.I2OSP(newDres, KSBigInt.getByteLength(newDres, dRes_len));

		return bret;
	}

	/**
	 * kdf algorithm, PKCS12_Standard
	 */
	byte[] pkcs12Kdf(byte[] pass, byte Idchar, byte[] salt, int iteration, int outputLength) throws RSKSWException {
		if (pass == null || salt == null) {
			throw new RSKSWException(KSW_EncDecCrypto.decodeString(""));
		}

		// Output is limited to 16 bytes, a truncated single SHA-1 digest.
		if (outputLength > 16 || outputLength > 16) {
			throw new RSKSWException(KSHex.decodeString(""));
		}

		// password as a BMP string: each byte preceded by 0x00, plus two trailing zero bytes
		int passBmpLen = pass.length * 2 + 2;
		byte[] passBmp = new byte[passBmpLen];
		int j = 0;
		for (int i = 0; i < pass.length; ) {
			passBmp[j++] = (byte) 0x00;
			passBmp[j++] = pass[i++];
		}

		passBmp[j] = (byte) 0x00;
		passBmp[j + 1] = (byte) 0x00;

		// make D vSIZE
		byte[] D = new byte[VSIZE];
		Arrays.fill(D, Idchar);

		// first VSIZE bytes: copies of the salt, next VSIZE bytes: copies of the BMP password
		byte[] P = new byte[VSIZE * 2];
		// The salt repeats to fill 64 bytes, with the last copy cut short. An 8-byte salt gives
		// eight whole copies, and a 20-byte salt gives three copies plus 4 bytes. The password
		// half works the same way: a 3-byte password becomes 8 BMP bytes, copied eight times.
		for (int length = 0; length < VSIZE; length += salt.length) {
			int lnBuf = VSIZE - length;
			if (lnBuf > salt.length) {
				lnBuf = salt.length;
			}
			System.arraycopy(salt, 0, P, length, lnBuf);
		}

		for (int length = VSIZE; length < VSIZE * 2; length += passBmpLen) {
			int lnBuf = VSIZE * 2 - length;
			if (lnBuf > passBmpLen) {
				lnBuf = passBmpLen;
			}
			System.arraycopy(passBmp, 0, P, length, lnBuf);
		}

		// Compute Ai
		int c = outputLength / USIZE + 1;
		byte[] Ai = null;
		byte[] A = new byte[outputLength];

		KSSha1 sha = new KSSha1();
		for (int cLoop = 0; cLoop < c; cLoop++) {
			// First Iteration
			byte[] dataTmp = new byte[VSIZE + P.length];
			System.arraycopy(D, 0, dataTmp, 0, VSIZE);
			System.arraycopy(P, 0, dataTmp, VSIZE, P.length);

			// Ai is SHA-1 iterated over D followed by P, with the first digest counted as
			// iteration one.
			Ai = sha.digest(dataTmp);
			// SubsequentIteration
			for (int i = 1; i < iteration; i++) {
				Ai = sha.digest(Ai);
			}
			// Concatenate copies of Ai to create a string, B of VSIZE bytes in length
			byte[] B = new byte[VSIZE];
			// B repeats the 20-byte Ai out to 64 bytes: 20, 20, 20, then 4.
			for (int length = 0; length < VSIZE; length += USIZE) {
				int lnBuf = VSIZE - length;
				if (lnBuf > USIZE) {
					lnBuf = USIZE;
				}
				System.arraycopy(Ai, 0, B, length, lnBuf);
			}

			byte[] Temp = new byte[VSIZE];
			// Each 64-byte half of P is replaced by PKCS12_INT_ModAddInc of that half and B,
			// limited to 64 bytes.
			for (int i = 0; i < P.length; i += VSIZE) {
				System.arraycopy(P, i, Temp, 0, VSIZE);
				byte[] sum = this.PKCS12_INT_ModAddInc(Temp, B, VSIZE);
				System.arraycopy(sum, 0, P, i, sum.length);
			}

			if (cLoop < c - 1) {
				System.arraycopy(Ai, 0, A, Ai.length * cLoop, Ai.length);
			} else {
				// For the single block with a 20-byte Ai and outputLength 16, the first 16 bytes
				// of Ai fill A.
				System.arraycopy(Ai, 0, A, Ai.length * cLoop, Ai.length > outputLength ? outputLength : outputLength - Ai.length);
			}
		}
		return A;
	}

	/**
	 * Changes which derivation and cipher PBKDF1 and the decrypt methods take. It does not reset
	 * iv.
	 */
	public void setAlgorithmId(int algorithmId) {
		this.algorithmId = algorithmId;
	}

	public int getAlgorithmId() {
		return algorithmId;
	}


}
