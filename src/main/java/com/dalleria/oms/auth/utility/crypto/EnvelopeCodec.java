/*
 * Builds and reads a password-encrypted envelope: an outer SEQUENCE holding an algorithm header
 * and an OCTET STRING of ciphertext. buildEnvelope calls buildHeader first, whose generateSalt
 * stores a fresh 8-byte salt in the salt field, and encryptData then uses that salt and iterations
 * with CipherEngine. parseEnvelope goes the other way: parseBlock reads the header OID and sets
 * mode, salt and iterations, and in mode 13 also keyAlgorithm, ivAlgorithm and ivData; decryptData
 * then picks the CipherEngine call by mode. Because all of these live in fields, each build or
 * parse on the same instance overwrites the values left by the one before.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.command.DeregisterIn;

/**
 * 암호화 메시지 인코더/파서
 */
public class EnvelopeCodec {

    /**
     * 전문의 구성 알고리즘 (키, IV)
     */
    public int keyAlgorithm;
    public int ivAlgorithm;

    public byte[] salt;
    public byte[] ivData;
    public int iterations;

    public int mode;
    public Asn1Codec asn1;

    /**
     * 생성자
     */
    public EnvelopeCodec() {
        asn1 = new Asn1Codec();
        // These are the build defaults: mode 15 is the value parseBlock gives for the
        // defaultCipherOid that buildHeader writes, and 1024 is the iteration count encoded with
        // the salt and passed to the cipher.
        mode = 15;
        iterations = 1024;
    }

    /**
     * 메시지를 암호화하여 형성한다.
     */
    public byte[] buildEnvelope(byte[] data, byte[] pin, byte[] seed) throws ParseException {
        // Must run before encryptData, because it sets the salt field that encryptData reads.
        byte[] encryptedKey = buildHeader();
        byte[] encryptedData = encryptData(
                (new CryptoResult()).encode(data, seed) , pin);

        byte[] output = new byte[ encryptedKey.length + encryptedData.length];

        System.arraycopy(encryptedKey, 0, output, 0, encryptedKey.length);
        System.arraycopy(encryptedData, 0, output, encryptedKey.length, encryptedData.length);

        // The header SEQUENCE followed by the ciphertext OCTET STRING is wrapped once more in an
        // outer SEQUENCE.
        return asn1.encodeSequence(output);
    }

    /**
     * 암호화된 메시지를 파싱한다.
     */
    public CryptoResult parseEnvelope(byte[] input, byte[] pin) throws ParseException {
        int offset = 0;

        // Sequence
        TlvResult seq = asn1.decodeSequence(input, offset);
        // Steps into the outer SEQUENCE; parseBlock then returns the header's size, so offset
        // lands on the ciphertext OCTET STRING.
        offset += seq.length;

        int block = parseBlock(input, offset);
        offset += block;

        byte[] data = decryptData(input, offset, pin);
        // A null from decryptData is logged and becomes a null return rather than an exception,
        // while bad structure and unknown modes still throw ParseException.
        if (data == null) {
            DebugLog.warn( DeregisterIn.decodeString(""),
                    MultiPrecisionModMath.decode(""));
            return null;
        }

        return new CryptoResult(data);
    }

    /**
     * 헤더를 생성한다.
     */
    public byte[] buildHeader() throws ParseException {
        byte[] oid = CmsConstants.defaultCipherOid;
        byte[] keyData = generateSalt();

        byte[] output = new byte[ oid.length + keyData.length ];

        System.arraycopy(oid, 0, output, 0, oid.length);
        System.arraycopy(keyData, 0, output, oid.length, keyData.length);

        // Always writes defaultCipherOid whatever mode holds, so setMode does not change what is
        // built.
        return asn1.encodeSequence(output);
    }

    /**
     * 솔트값을 생성하고 반복수와 함께 인코딩한다.
     */
    public byte[] generateSalt() throws ParseException {
        NonceGenerator random = new NonceGenerator();
        // A new 8-byte salt is drawn on every call and kept in the field for encryptData.
        salt = random.generate(8);

        byte[] octets = asn1.encodeOctetString(salt);
        byte[] number = asn1.encodeInteger(iterations);
        byte[] output = new byte[ octets.length + number.length ];

        System.arraycopy(octets, 0, output, 0, octets.length);
        System.arraycopy(number, 0, output, octets.length, number.length);

        // Produces SEQUENCE { OCTET STRING salt, INTEGER iterations }, the same shape
        // parseKeyBlock reads back.
        return asn1.encodeSequence(output);
    }

    /**
     * 헤더 파싱
     */
    public int parseBlock(byte[] input, int offset) throws ParseException {
        int start = offset;

        // Sequence
        TlvResult seq = asn1.decodeSequence(input, offset);
        offset += seq.length;

        // OID
        TlvResult temp = asn1.decodeOid(input, offset);
        offset += temp.length;

        int max = temp.value.length;
        // Each OID constant is compared from its third byte, leaving its first two bytes out, over
        // as many bytes as the decoded OID value holds. keyDerivationSchemeOid selects mode 13
        // with a nested key and IV header, altCipherOid and defaultCipherOid select modes 4 and 15
        // with only a salt and iteration block, and anything else throws.
        if (asn1.compareRange(temp.value, 0, CmsConstants.keyDerivationSchemeOid, 2, max) == 0) {
            mode = 13;

            int used = parseHeader(input, offset);
            offset += used;
        }
        else if (asn1.compareRange(temp.value, 0, CmsConstants.altCipherOid, 2, max) == 0) {
            mode = 4;

            int used = parseKeyBlock(input, offset);
            offset += used;
        }
        else if (asn1.compareRange(temp.value, 0, CmsConstants.defaultCipherOid, 2, max) == 0) {
            mode = 15;

            int used = parseKeyBlock(input, offset);
            offset += used;
        }
        else {
            // 지정되지 않는 OID 에러
            throw new ParseException( DeregisterIn.decodeString(""));
        }

        return offset - start;
    }

    /**
     * 키 파싱
     */
    public int parseKeyBlock(byte[] input, int offset) throws ParseException {
        int start = offset;

        // Sequence
        TlvResult seq = asn1.decodeSequence(input, offset);
        offset += seq.length;

        // OCTET
        TlvResult temp = asn1.decodeOctetString(input, offset);
        offset += temp.length;

        // salt and iterations are both overwritten by what the input carries, replacing the
        // constructor default of 1024.
        salt = temp.value; // OCTET STRING을 Salt 에 저장

        TlvResult integer = asn1.decodeInteger(input, offset);
        offset += integer.length;

        iterations = integer.intValue; // 반복수

        return offset - start;
    }

    /**
     * 헤더 파싱
     */
    public int parseHeader(byte[] input, int offset) throws ParseException {
        int start = offset;

        // Sequence
        TlvResult seq = asn1.decodeSequence(input, offset);
        offset += seq.length;

        // The order is fixed: the key-derivation block comes before the IV block, and each returns
        // its size so offset moves on.
        int key = parseSubHeader(input, offset);
        offset += key;

        int iv = parseIv(input, offset);
        offset += iv;

        return offset - start;
    }

    /**
     * 키 파싱
     */
    public int parseSubHeader(byte[] input, int offset) throws ParseException {
        int start = offset;

        // Sequence
        TlvResult seq = asn1.decodeSequence(input, offset);
        offset += seq.length;

        // OID
        TlvResult key = asn1.decodeOid(input, offset);
        offset += key.length;

        int max = key.value.length;
        // Only keyDerivationOid is accepted, and keyAlgorithm becomes 12; its parameters go
        // through parseKeyBlock, so in mode 13 salt and iterations are set here.
        if (asn1.compareRange(key.value, 0, CmsConstants.keyDerivationOid, 2, max) == 0) {
            keyAlgorithm = 12;
        }
        else {
            // 지정되지 않는 OID 에러
            throw new ParseException(
                    MultiPrecisionModMath.decode(""));
        }

        int used = parseKeyBlock(input, offset);
        offset += used;

        return offset - start;
    }

    /**
     * IV 파싱
     */
    public int parseIv(byte[] input, int offset) throws ParseException {
        int start = offset;

        TlvResult seq = asn1.decodeSequence(input, offset);
        offset += seq.length;

        // OID
        TlvResult key = asn1.decodeOid(input, offset);
        offset += key.length;

        int max = key.value.length;
        // Sets ivAlgorithm to 4 or 15 with the same mapping parseBlock uses for mode, and
        // decryptData later passes this value to CipherEngine.setAlgorithm in mode 13.
        if (asn1.compareRange(key.value, 0, CmsConstants.altCipherOid, 2, max) == 0) {
            ivAlgorithm = 4;
        }
        else if (asn1.compareRange(key.value, 0, CmsConstants.defaultCipherOid, 2, max) == 0) {
            ivAlgorithm = 15;
        }
        else {
            // 지정되지 않는 OID 에러
            throw new ParseException(
                    MultiPrecisionModMath.decode(""));
        }

        TlvResult temp = asn1.decodeOctetString(input, offset);
        offset += temp.length;

        // ivData is read only by decryptData's mode 13 branch, which builds its CipherEngine with
        // it.
        ivData = temp.value;

        return offset - start;
    }

    /**
     * 데이터 암호화
     */
    public byte[] encryptData(byte[] input, byte[] pin) throws ParseException {
        byte[] encrypted;

        CipherEngine cbc = new CipherEngine();
        // Takes salt and iterations from the fields, so generateSalt or a parse must have set them
        // first.
        encrypted = cbc.encrypt(input, pin, salt, iterations);
        return asn1.encodeOctetString(encrypted);
    }

    /**
     * 데이터 복호화
     */
    public byte[] decryptData(byte[] input, int offset, byte[] pin) throws ParseException {
        TlvResult temp = asn1.decodeOctetString(input, offset);

        byte[] encrypted = temp.value;
        offset += temp.length;

        byte[] data = null;

        // Modes 4 and 15 pass mode itself to setAlgorithm and decrypt with salt and iterations,
        // while mode 13 uses the IV read by parseIv together with ivAlgorithm. Any other mode, for
        // example one set through setMode, throws ParseException.
        switch (mode) {
            case 4:
            case 15:
                DebugLog.warn( DeregisterIn.decodeString(""),
                        MultiPrecisionModMath.decode(""));
                CipherEngine cbc = new CipherEngine();
                cbc.setAlgorithm(mode);
                data = cbc.decrypt(encrypted, pin, salt, iterations);
                break;
            case 13:
                DebugLog.warn( DeregisterIn.decodeString(""),
                        MultiPrecisionModMath.decode(""));
                CipherEngine cbc2 = new CipherEngine(ivData);
                cbc2.setAlgorithm(ivAlgorithm);
                data = cbc2.decryptWithIv(encrypted, pin, salt, iterations);
                break;
            default:
                throw new ParseException( DeregisterIn.decodeString(""));
        }

        return data;
    }

    /**
     * Only decryptData reads mode, and parseEnvelope resets it in parseBlock, so a value set here
     * lasts only until the next parse.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
