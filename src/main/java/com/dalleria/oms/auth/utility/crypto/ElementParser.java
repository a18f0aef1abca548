/*
 * Reads a message made of nested ASN.1 sequences and fills public byte-array fields from it. The
 * constructor hands the input to readElements, which walks the outer SEQUENCE and calls
 * readElement once per inner element. readElement matches the bytes after each element's own
 * sequence header against OID constants in CmsConstants. It copies the OCTET STRING that follows
 * into the matching field (publicKey, issuer, signature, nonce, salt, hash or iv), or wraps it in
 * a KeyInfo for content. Elements matching no OID are skipped, fields whose OID never appears stay
 * null, and a later element with the same OID overwrites an earlier one.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.auth.change.DeregisterProcessor;

/**
 * 전문 필드 파서
 */
public class ElementParser {

    /**
     * ASN1 파서
     */
    public Asn1Codec parser = new Asn1Codec();

    /**
     * 필드 내용 저장
     */
    KeyInfo content = null;

    /**
     * 공개키 필드
     */
    public byte[] publicKey = null;

    /**
     * 발급자 필드
     */
    public byte[] issuer = null;

    /**
     * 서명 필드
     */
    public byte[] signature = null;

    /**
     * Nonce 필드
     */
    public byte[] nonce = null;

    /**
     * Salt 필드
     */
    public byte[] salt = null;

    /**
     * Hash 필드
     */
    public byte[] hash = null;

    /**
     * IV 필드
     */
    public byte[] iv = null;

    /**
     * 공개키 prefix 여부
     */
    boolean hasPrefix = false;

    /**
     * EncContnet suffix 여부
     */
    boolean hasSuffix = false;

    /**
     * 전문읽기 총 바이트 수
     */
    int totalLength;

    /**
     * 생성자
     */
    public ElementParser(byte[] input, int offset) throws ParseException {
        // totalLength gets the number of bytes readElements advanced from offset, and any
        // ParseException raised while reading elements escapes the constructor.
        totalLength = readElements(input, offset);
    }

    /**
     * 전문의 각 필드 읽기
     */
    public int readElements(byte[] input, int offset) throws ParseException {
        int start = offset;

        // The outer SEQUENCE header is parsed first: seq.length moves offset to the first inner
        // element, and consumed plus length forms the bound the loop checks.
        TlvResult seq = parser.decodeSequence(input, offset);
        int total = (seq.consumed + seq.length);
        offset += seq.length;

        // This is a do-while, so at least one element is read. Reading stops once the bytes
        // advanced since start reach seq.length + total; with consumed 10 and length 2, total is
        // 12, so elements are read until 14 bytes have been passed.
        do {
            offset += readElement(input, offset);

            // A negative running offset ends the walk with a ParseException rather than being used
            // to index the array.
            if (offset < 0) {
                throw new ParseException(DeregisterProcessor.decodeString(""));
            }

        } while( offset - start < seq.length + total);

        // The result is a count of bytes read, not an absolute position in input.
        return offset - start;
    }

    /**
     * 필드 값 읽기
     */
    public int readElement(byte[] input, int offset) throws ParseException {
        int start = offset;

        // Each element starts with its own SEQUENCE header, and stepping by seq.length puts offset
        // on the OID bytes compared below.
        TlvResult seq = parser.decodeSequence(input, offset);
        offset += seq.length;

        /**
         * 각 필드별로 content를 읽어냄
         */
        if (parser.compareRange(CmsConstants.publicKeyOid, 0, input, offset, CmsConstants.publicKeyOid.length) == 0) {
            offset += CmsConstants.publicKeyOid.length;

            TlvResult octet = parser.decodeOctetString(input, offset);
            offset += octet.length;

            publicKey = new byte[octet.value.length];
            // The field gets a fresh array of the same size, so it does not share storage with
            // octet.value.
            System.arraycopy(octet.value, 0, publicKey, 0, octet.value.length);
        }
        else if (parser.compareRange(CmsConstants.issuerOid, 0, input, offset, CmsConstants.issuerOid.length) == 0) {
            offset += CmsConstants.issuerOid.length;

            TlvResult octet = parser.decodeOctetString(input, offset);
            offset += octet.length;

            issuer = new byte[octet.value.length];
            System.arraycopy(octet.value, 0, issuer, 0, octet.value.length);
        }
        else if (parser.compareRange(CmsConstants.signatureOid, 0, input, offset, CmsConstants.signatureOid.length) == 0) {
            offset += CmsConstants.signatureOid.length;

            // A byte value of 1 here is the ASN.1 BOOLEAN tag, so the optional flag is decoded
            // only in that case and stepped over by its consumed count before the OCTET STRING is
            // read.
            if (input[offset] == 1) {
                TlvResult bool = parser.decodeBoolean(input, offset);
                // hasPrefix is assigned only here, from the signature element, and stays false
                // when that element carries no flag.
                hasPrefix = bool.booleanValue;
                offset += bool.consumed;
            }

            TlvResult octet = parser.decodeOctetString(input, offset);
            offset += octet.length;

            signature = new byte[octet.value.length];
            System.arraycopy(octet.value, 0, signature, 0, octet.value.length);
        }
        else if (parser.compareRange(CmsConstants.contentOid, 0, input, offset, CmsConstants.contentOid.length) == 0) {
            offset += CmsConstants.contentOid.length;

            if (input[offset] == 1) {
                TlvResult bool = parser.decodeBoolean(input, offset);
                hasSuffix = bool.booleanValue;
                offset += bool.consumed;
            }

            TlvResult octet = parser.decodeOctetString(input, offset);
            offset += octet.length;

            // KeyInfo is built over octet.value directly, unlike the other fields, which receive a
            // copy; hasSuffix is set just above, only in this branch.
            content = new KeyInfo(octet.value);
        }
        else if (parser.compareRange(CmsConstants.nonceOid, 0, input, offset, CmsConstants.nonceOid.length) == 0) {
            offset += CmsConstants.nonceOid.length;

            // For nonce, salt, hash and iv, the optional BOOLEAN is stepped over and its value is
            // discarded.
            if (input[offset] == 1) {
                TlvResult bool = parser.decodeBoolean(input, offset);
                offset += bool.consumed;
            }

            TlvResult octet = parser.decodeOctetString(input, offset);
            offset += octet.length;

            nonce = new byte[octet.value.length];
            System.arraycopy(octet.value, 0, nonce, 0, octet.value.length);
        }
        else if (parser.compareRange(CmsConstants.saltOid, 0, input, offset, CmsConstants.saltOid.length) == 0) {
            offset += CmsConstants.saltOid.length;

            if (input[offset] == 1) {
                TlvResult bool = parser.decodeBoolean(input, offset);
                offset += bool.consumed;
            }

            TlvResult octet = parser.decodeOctetString(input, offset);
            offset += octet.length;

            salt = new byte[octet.value.length];
            System.arraycopy(octet.value, 0, salt, 0, octet.value.length);
        }
        else if (parser.compareRange(CmsConstants.hashOid, 0, input, offset, CmsConstants.hashOid.length) == 0) {
            offset += CmsConstants.hashOid.length;

            if (input[offset] == 1) {
                TlvResult bool = parser.decodeBoolean(input, offset);
                offset += bool.consumed;
            }

            TlvResult octet = parser.decodeOctetString(input, offset);
            offset += octet.length;

            hash = new byte[octet.value.length];
            System.arraycopy(octet.value, 0, hash, 0, octet.value.length);
        }
        else if (parser.compareRange(CmsConstants.ivOid, 0, input, offset, CmsConstants.ivOid.length) == 0) {
            offset += CmsConstants.ivOid.length;

            if (input[offset] == 1) {
                TlvResult bool = parser.decodeBoolean(input, offset);
                offset += bool.consumed;
            }

            TlvResult octet = parser.decodeOctetString(input, offset);
            offset += octet.length;

            iv = new byte[octet.value.length];
            System.arraycopy(octet.value, 0, iv, 0, octet.value.length);
        }
        else {
        	// An element with no known OID is skipped by consumed plus length, on top of the step
        	// already taken at its header, so the outer loop moves on without storing anything.
        	offset += (seq.consumed + seq.length);
        }

        return offset - start;
    }

    /**
     * 뒤에서부터 번갈아 0x3f, 0x0d 로 XOR 하여 문자열을 복원한다
     */
    public static String xorDecode(String encoded)
    {
        // Works from the last character backward: the last character is XORed with 63 (0x3f), the
        // one before it with 13 (0x0d), and so on alternately. For a three-character input,
        // indexes 2 and 0 use 63 and index 1 uses 13.
        int l = encoded.length();
        char[] cArr = new char[l];

        l--;
        while (l >= 0) {
            cArr[l] = (char) (encoded.charAt(l) ^ 63);

            // This check sits between the two steps so that an odd-length input stops after its
            // XOR-63 step instead of writing index -1.
            if (--l < 0) {
                break;
            }

            cArr[l] = (char) (encoded.charAt(l) ^ 13);

            l--;
        }

        return new String(cArr);
    }

    /**
     * Short alias that returns xorDecode's result unchanged.
     */
    public static String decode(String s) { return xorDecode(s); }
}
