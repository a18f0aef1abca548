/*
 * Performs RSA with PKCS#1 v1.5-style padding in plain Java. encryptPublic pads with block type 2
 * and applies the public key, and decryptPrivate reverses that. encryptPrivate wraps a SHA-1
 * digest in block type 1 and applies the private key, and verifyPublic opens a signature with the
 * public key and compares it with the same padding built from the nonce. Numbers are big-endian
 * bytes outside and int[] words, least significant first, inside. Padded blocks are one byte
 * shorter than the modulus, leaving out the leading zero byte.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.context.LockStatusContext;
import com.dalleria.oms.auth.util.ByteArrayLabels;

public class CmsEncoder {

    public static final int WORD_BUF_LEN_ALT = 64;

    /**
     * For a 128-byte modulus the message is padded to 127 bytes, so at most 117 message bytes fit.
     */
    public byte[] encryptPublic(EncryptedKeyParser publicKey, byte[] message) throws CryptoException {
        // modulus의 byte(8bit)단위 길이를 구함
        final int keyByteLen = MultiPrecisionModMath.byteLength(publicKey.modulus, publicKey.length);
        // - byte, 라시키의 법(modulus)를 한 블럭으로 하기 위해 byte단위 블럭길이 -1
        final int blockLenM1 = keyByteLen-1;
        // 채움(block type 02)
        final byte[] padded = padType2(message, blockLenM1);
        // 패딩한 메시지를 byte[] -> int[] 로 변환
        final int[] paddedWords = bytesToWords(padded);
        // 공개키로 패딩이 적용된 평문 암호화
        // 암호문은 항상 키의 modulus 크기가 되도록 나옴
        final int[] encWords = modPowPublic(publicKey, paddedWords);

        // wordsToBytes writes keyByteLen bytes, so a result with zero top bytes still comes out at
        // full modulus length.
        return wordsToBytes(encWords, keyByteLen);
    }

    public byte[] decryptPrivate(RsaPrivateKey privateKey, byte[] encrypted) throws CryptoException {
        // modulus의 byte(8bit)단위 길이를 구함
        final int keyByteLen = MultiPrecisionModMath.byteLength(privateKey.modulus, privateKey.modulusLength);
        // - byte, 라시키의 법(modulus)를 한 블럭으로 하기 위해 byte단위 블럭길이 -1
        final int blockLenM1 = keyByteLen-1;
        if (keyByteLen != encrypted.length) {
            throw new CryptoException(LockStatusContext.decode(""));
        }

        // 암호문을 byte[] -> int[] 변환
        final int[] encWords = bytesToWords(encrypted);
        // 개인키를 이용하여 암호문 복호화
        final int[] paddedWords = modPowPrivate(privateKey, encWords);
        // int[] 복호화된 패딩이 적용된 평분을 byte[] 변환
        byte[] padded = wordsToBytes(paddedWords, blockLenM1);
        // 복호화된 패딩이 적용된 평문에서 패딩 해제 - 실제 평문 추출(블럭타입 02)
        return unpadType2(padded);
    }

    /**
     * The result signs the SHA-1 digest of message rather than message itself, because
     * padType1Digest hashes its input.
     */
    public byte[] encryptPrivate(RsaPrivateKey privateKey, byte[] message) throws CryptoException {
        // modulus의 byte(8bit)단위 길이를 구함
        final int keyByteLen = MultiPrecisionModMath.byteLength(privateKey.modulus, privateKey.modulusLength);
        // - byte, 라시키의 법(modulus)를 한 블럭으로 하기 위해 byte단위 블럭길이 -1
        final int blockLenM1 = keyByteLen-1;
        // 채움(block type 01)
        final byte[] padded = padType1Digest(message, blockLenM1);
        // 패딩한 메시지를 byte[] -> int[] 로 변환
        final int[] paddedWords = bytesToWords(padded);
        // 개인키로 패딩이 적용된 평문 암호화
        // 암호문은 항상 키의 modulus 크기가 되도록 나옴
        final int[] encWords = modPowPrivateChecked(privateKey, paddedWords);
        return wordsToBytes(encWords, keyByteLen);
    }

    public int verifyPublic(EncryptedKeyParser publicKey, byte[] nonce, byte[] signature) throws CryptoException {
        // modulus의 byte(8bit)단위 길이를 구함
        final int keyByteLen = MultiPrecisionModMath.byteLength(publicKey.modulus, publicKey.length);
        // - byte, 라시키의 법(modulus)를 한 블럭으로 하기 위해 byte단위 블럭길이 -1
        final int blockLenM1 = keyByteLen-1;

        // 서명 길이 확인
        if (signature.length != keyByteLen) {
            throw new CryptoException(LockStatusContext.decode(""));
        }
        
        // 서명값을 byte[] -> int[] 변환
        final int[] encWords = bytesToWords(signature);
        // 공개키를 이용하여 서명값 복호화
        final int[] signatureWords = modPowPublicChecked(publicKey, encWords);
        // int[] 복호화된 패딩이 적용된 평문을 byte[] 변환
        final byte[] expectedUnpadded =
                wordsToBytes(signatureWords, blockLenM1);

        // nonce를 블럭타입 01로 채워 복호화된 서명값과 비교
        byte[] recoveredUnpadded = padType1Digest(nonce, blockLenM1);
        // Despite the names, expectedUnpadded was recovered from the signature and
        // recoveredUnpadded was freshly built from the nonce; the outcome is the int from
        // compareArrays, so this method does not throw on a mismatch.
        Asn1Codec codec = new Asn1Codec();
        return codec.compareArrays(expectedUnpadded, recoveredUnpadded);
    }

    /**
     * Lays out 0x02, pslen random nonzero bytes, 0x00 and then orig, filling exactly newLen bytes.
     * The length check keeps pslen at 8 or more: newLen 127 with a 20-byte message gives pslen
     * 105, and 1 + 105 + 1 + 20 = 127.
     */
    public byte[] padType2(byte[] orig, int newLen) throws CryptoException {
        
        final int origLen = orig.length;

        if (origLen > (newLen - 10)) {
            throw new CryptoException(LockStatusContext.decode("") + origLen + ByteArrayLabels.decode("") + newLen);
        }
        
        // 패딩 의미 : 블롭크 길이를 복호화 키(라시키)의 법(modu)과 동일하게 해주기 위함
        final int pslen = newLen - origLen - 2;
        NonceGenerator prng = new NonceGenerator((short) 1);
        final byte[] ps = prng.generate(pslen);
        // A zero inside the random run would be read as the separator by unpadType2, so each zero
        // byte is redrawn until it is nonzero; i only moves past nonzero bytes.
        for (int i=0; i<pslen; ) {
            if (ps[i] == 0) {
                byte[] r = null;
                do{
                    r = prng.generate(1); /* generate random not 0 */
                }while(r[0] == 0);
                ps[i++] = r[0];
            }else{
                i++;
            }
        }

        // 블록 타입을 2 로 설정
        final byte[] padded = new byte[newLen];
        padded[0] = 2;
        System.arraycopy(ps, 0, padded, 1, pslen);
        int ppos = 1 + pslen;
        padded[ppos] = 0;
        System.arraycopy(orig, 0, padded, ppos+1, origLen);
        return padded;
    }

    /**
     * Expects the block without its leading zero byte, as decryptPrivate produces it. If the first
     * byte is not 2, the second byte must be 0 and scanning starts at index 2. The scan stops just
     * past the first zero byte: for 0x02, 105 nonzero bytes, 0x00 and 20 data bytes, i ends at 107
     * and 20 bytes are returned.
     */
    public byte[] unpadType2(final byte[] padded) throws CryptoException {
        final int paddedLen = padded.length;
        final int minLen = 10;
    
        if (paddedLen < minLen) {
            throw new CryptoException(ByteArrayLabels.decode(""));
        }
    
        int pos = 0;
        int blocktype = padded[pos++];
        if (blocktype != 2) {
            blocktype = padded[pos++];
            if (blocktype != 0) {
                throw new CryptoException(LockStatusContext.decode("") + padded[0]);
            }
        }
    
        int i=pos;
        for (int count=0; count<padded.length-2; count++) {
            byte b = padded[i++];
            if (b == 0) {
                break;
            }
        }
        // i is one past the last byte read, so this checks that the scan ended on the zero
        // separator rather than running out.
        if (padded[i-1] != 0) {
            throw new CryptoException(ByteArrayLabels.decode(""));
        }
    
        pos = i;
        // Rejects blocks whose data starts before index 8, that is, where too few padding bytes
        // came before the separator.
        if (pos < 8) {
            throw new CryptoException(LockStatusContext.decode(""));
        }
    
        byte[] unpadded = new byte[padded.length-pos];
        System.arraycopy(padded, pos, unpadded, 0, padded.length-pos);
        return unpadded;
    }

    /**
     * Builds 0x01, a run of 0xFF bytes, 0x00 and a 35-byte digest field, newLen bytes in all;
     * because the input is hashed first, only newLen is bounded.
     */
    public byte[] padType1Digest(byte[] encrypted, int newLen) throws CryptoException {
        byte[] wrappedDigest;
        byte[] DIGEST_PREFIX;

        DIGEST_PREFIX = new byte[0];

        Sha1Digest ms = new Sha1Digest();
        
        byte[] digest = new byte[20];
        ms.update(encrypted, 0, encrypted.length);
        ms.digestInto(digest , 0);

        wrappedDigest = new byte[35];
        System.arraycopy(DIGEST_PREFIX, 0, wrappedDigest, 0, 15);
        // The 20-byte SHA-1 digest fills bytes 15 to 34 of the field.
        System.arraycopy(digest, 0, wrappedDigest, 15, 20);
        
        final int origLen = wrappedDigest.length;
    
        // Requiring 10 bytes beyond the field keeps the 0xFF run at 8 or more: newLen 127 gives
        // 127 - 35 - 2 = 90 bytes of 0xFF.
        final int minLength = 10 + origLen;
        if (newLen < minLength) {
            throw new CryptoException(ByteArrayLabels.decode("") + newLen);
        }
    
        int pslen = newLen - origLen - 2; // length of PS
    
        byte[] pspbuf = new byte[pslen];
    
        for (int i=0; i<pspbuf.length; i++) {
            pspbuf[i] = (byte) 0xff;
        }
    
        
        byte[] result = new byte[newLen];
        int pos = 0;
        result[pos++] = 1;
        System.arraycopy(pspbuf, 0, result, pos, pspbuf.length);
        pos = pos + pspbuf.length;
        result[pos++] = 0;
        System.arraycopy(wrappedDigest, 0, result, pos, origLen);
        
        return result;
    }

    /**
     * Bounds the input by publicKey.length words, the length encryptPublic also uses for the
     * modulus, then passes the input, exponent and modulus with their lengths to modExpRaw.
     */
    public int[] modPowPublic(EncryptedKeyParser publicKey, int[] encrypted) throws CryptoException {
        MultiPrecisionModMath mpmm = new MultiPrecisionModMath();
        if (encrypted.length > publicKey.length) {
            throw new CryptoException(LockStatusContext.decode("")+
            encrypted.length+
            ByteArrayLabels.decode("")
            + publicKey.length);
        }
        return mpmm.modExpRaw(
                encrypted,  encrypted.length,
                publicKey.exponent, publicKey.exponent.length,
                publicKey.modulus, publicKey.modulus.length);
    }

    /**
     * Uses plain exponentiation with privateExponent unless the key carries both prime exponents
     * and the coefficient; in that case it works modulo each prime and recombines.
     */
    public int[] modPowPrivate(RsaPrivateKey privateKey, int[] encrypted) throws CryptoException {
        MultiPrecisionModMath mpmm = new MultiPrecisionModMath();
        if (encrypted.length > privateKey.modulusLength) {
            throw new CryptoException(LockStatusContext.decode("")+
            encrypted.length);
        }

        int[] result;
        if ((privateKey.exponent1Length == 0) || (privateKey.exponent2Length == 0) ||
            (privateKey.coefficientLength == 0)) {
            // representation of private key was not CRT-form
            return mpmm.modPow(encrypted, privateKey.privateExponent, privateKey.modulus);
        }

        // CRT form
        int[] buf;
        // A copy is reduced instead of encrypted, and it is refreshed before the second reduction,
        // so each prime's reduction starts from the original value even if reduceCore changes its
        // buffer.
        int[] cachedEncrypted = new int[encrypted.length];
        int buflen;
        System.arraycopy(encrypted, 0, cachedEncrypted, 0, encrypted.length);
        
        buflen = encrypted.length;
    
        // fp = enc ** D mod P
        buf = mpmm.reduceCore(cachedEncrypted, buflen,
                                 privateKey.prime1, privateKey.prime1Length);
        int[] fp = mpmm.modExpRaw(buf, buf.length,
                                                  privateKey.exponent1,
                                                  privateKey.exponent1Length,
                                                  privateKey.prime1,
                                                  privateKey.prime1Length);
    
        // fq = enc ** E mod Q
        System.arraycopy(encrypted, 0, cachedEncrypted, 0, encrypted.length);
    
        buf = mpmm.reduceCore(cachedEncrypted, buflen,
                                 privateKey.prime2, privateKey.prime2Length);
        int[] fq = mpmm.modExpRaw(buf, buf.length,
                                                  privateKey.exponent2,
                                                  privateKey.exponent2Length,
                                                  privateKey.prime2,
                                                  privateKey.prime2Length);
    
        // k = ((fp - fq) * Crt) mod P
        int l = mpmm.add(fp, fp.length,
                                          privateKey.prime1,
                                          privateKey.prime1Length);
        // add leaves its sum in mpmm.sumBuf and subtract leaves its difference in mpmm.diffBuf,
        // and each returns only the length. That is why the final sum is copied out of sumBuf
        // before returning. prime1 was added to the first residue before the second residue is
        // taken away, and prime1 is subtracted once more if the difference still exceeds it.
        int diffLen = mpmm.subtract(mpmm.sumBuf, l, fq, fq.length);
        if (mpmm.compareMag(mpmm.diffBuf, diffLen, privateKey.prime1, privateKey.prime1Length) > 0) {
            diffLen = mpmm.subtract(mpmm.diffBuf, diffLen,
                                     privateKey.prime1, privateKey.prime1Length);
        }
        // Recombination with small numbers: primes 11 and 7, coefficient 8 (7 x 8 = 56 = 1 mod
        // 11), residues 3 and 5. Then 3 + 11 - 5 = 9, 9 x 8 = 72 = 6 mod 11, 6 x 7 = 42 and 42 + 5
        // = 47, which is 3 mod 11 and 5 mod 7.
        buf = mpmm.multiplySchool(mpmm.diffBuf, diffLen, privateKey.coefficient,
                                          privateKey.coefficientLength);
        buf = mpmm.reduceCore(buf, buf.length,
                                 privateKey.prime1, privateKey.prime1Length);
        buf = mpmm.multiplySchool(buf, buf.length,
                                          privateKey.prime2, privateKey.prime2Length);
    
        buflen = mpmm.add(fq, fq.length, buf, buf.length);
        result = new int[buflen];
        System.arraycopy(mpmm.sumBuf, 0, result, 0, buflen);
    
        return result;
    }

    /**
     * Applies the same word-count bound as modPowPrivate before delegating to it.
     */
    public int[] modPowPrivateChecked(RsaPrivateKey privateKey, int[] encrypted) throws CryptoException {
        
        if (encrypted.length > privateKey.modulusLength) {
            throw new CryptoException(LockStatusContext.decode("")+
            encrypted.length);
        }

        return modPowPrivate(privateKey, encrypted);
    }

    public int[] modPowPublicChecked(EncryptedKeyParser publicKey, int[] encrypted) throws CryptoException {
    
        if (encrypted.length > publicKey.length) {
            throw new CryptoException(ByteArrayLabels.decode(""));
        }

        return modPowPublic(publicKey, encrypted);
    }

    /**
     * Reads the array as a big-endian number and packs it least significant word first, so the
     * last byte lands in the low 8 bits of word 0. Bytes 01 02 03 04 05 become { 0x02030405, 0x01
     * }, which is ceil(5 / 4) = 2 words.
     */
    public static int[] bytesToWords(byte[] signature) {
    
        final int bytesPerWord = 4;
        // n = numdigits * num_bytes_per_digit
        final int blen = signature.length;
        final int[] res = new int[(blen+bytesPerWord-1)/bytesPerWord];
        for (int i=0; i<blen; i++) { // avoid using System.arraycopy(4-byte unit)
            final int idx = i>>>2;
            final int shamt = (i&3) * 8;
            res[idx] |= (signature[blen-1-i]&0xff) << shamt;
        }
    
        return res;
    }
    /**
     * Converts only the bytes from inOffset to the end, still reading backwards from the last
     * byte: offset 1 on 01 02 03 04 05 yields { 0x02030405 }.
     */
    public static int[] bytesToWordsOffset(byte[] signature, int inOffset) {
    
        final int bytesPerWord = 4;
        // n = numdigits * num_bytes_per_digit
        final int blen = signature.length - inOffset;
        final int[] res = new int[(blen+bytesPerWord-1)/bytesPerWord];
        for (int i=0; i<blen; i++) { // avoid using System.arraycopy(4-byte unit)
            final int idx = i>>>2;
            final int shamt = (i&3) * 8;
            res[idx] |= (signature[signature.length-1-i]&0xff) << shamt;
        }
    
        return res;
    }
    /**
     * Writes exactly len big-endian bytes, and words needs at least ceil(len / 4) entries. {
     * 0x02030405, 0x01 } gives 01 02 03 04 05 for len 5, while len 4 drops the 0x01 and gives 02
     * 03 04 05.
     */
    public static byte[] wordsToBytes(int[] words, int len) {
        byte[] lenbuf = new byte[len];
    
        for (int i=0; i<len; i++) { // avoid using System.arraycopy(4-byte unit)
            lenbuf[len-1-i] =
                    (byte) ((words[i>>>2] >>> ((i&3) << 3)) &
                            0xff);
        }
        return lenbuf;
    }

    /**
     * Takes the public key and algorithm name from the auth data and maps the algorithm to a
     * shaMode of 2 or 20, or 0 if neither compared name matches. The native verifier then checks
     * signature over message, and its non-negative result is returned unchanged.
     */
    public static int nativeVerify(byte[] message, byte[] signature, byte[] authDataBytes) throws Exception {

        // 서명값 검증 - Native JNI Call

        BaseAuthData baseAuthData = new BaseAuthData(authDataBytes);
        byte[] publicKey = baseAuthData.getPublicKeyBytes();
        int shaMode = 0;
        if (baseAuthData.algorithm.equals("")) {
            shaMode = 2;
        } else if (baseAuthData.algorithm.equals("")) {
            shaMode = 20;
        }
        int ret = KSNative.nativePkcs1Verify(message, message.length, publicKey, publicKey.length, signature, signature.length, shaMode);
        if(ret<0) {
            throw new Exception(ByteArrayLabels.decode("")+ret);
        }
        return ret;

    }
}
