/*
 * Builds and reads a signed structure made of a version integer, a fixed OID, content and an
 * optional certificate, using Asn1Codec. encode returns a SEQUENCE of INTEGER 0, the constant OID
 * bytes, the data as an OCTET STRING and, if a certificate is given, CERT_TAG followed by the raw
 * certificate bytes; it does not set any of the fields. decode fills version, content, certificate
 * and signature, which the getters then return.
 */
package com.dalleria.oms.auth.utility.crypto;

public class CryptoResult {
    private byte[] content;
    private byte[] certificate;
    private int version;
    private byte[] signature;
    public Asn1Codec codec;

    public CryptoResult(byte[] encoded) throws ParseException {
        super();
        this.codec = new Asn1Codec();
        this.decode(encoded);
    }

    public CryptoResult(byte[] data, byte[] cert) throws ParseException {
        super();
        this.codec = new Asn1Codec();
        this.encode(data, cert);
    }

    public CryptoResult() {
        super();
        this.codec = new Asn1Codec();
    }

    public int getVersion() {
        return this.version;
    }

    public byte[] getContent() {
        return this.content;
    }

    public byte[] getCertificate() {
        return this.certificate;
    }

    public byte[] getSignature() {
        return this.signature;
    }

    public byte[] encode(byte[] data, byte[] cert) {
        byte[] versionBytes = this.codec.encodeInteger(0);
        byte[] oid = CmsConstants.OID_BYTES;
        byte[] dataBytes = this.codec.encodeOctetString(data);
        int certLength = 0;
        byte[] tag = null;
        // With a null cert, certLength stays 0 and neither the tag nor a certificate is appended.
        if(cert != null) {
            tag = CmsConstants.CERT_TAG;
            certLength = tag.length + cert.length;
        }

        byte[] body = new byte[versionBytes.length + dataBytes.length + oid.length + certLength];
        System.arraycopy(versionBytes, 0, body, 0, versionBytes.length);
        int offset = versionBytes.length + 0;
        System.arraycopy(oid, 0, body, offset, oid.length);
        offset += oid.length;
        System.arraycopy(dataBytes, 0, body, offset, dataBytes.length);
        offset += dataBytes.length;
        if(certLength != 0) {
            System.arraycopy(tag, 0, body, offset, tag.length);
            offset += tag.length;
            System.arraycopy(cert, 0, body, offset, cert.length);
            offset += cert.length;
        }

        return this.codec.encodeSequence(body);
    }

    public void decode(byte[] encoded) throws ParseException {
        // outer.consumed is used as the offset of the version integer, so reading starts inside
        // the outer sequence.
        TlvResult outer = this.codec.decodeSequence(encoded, 0);
        int offset = 0 + outer.consumed;
        TlvResult versionResult = this.codec.decodeInteger(encoded, offset);
        this.version = versionResult.intValue;
        offset += versionResult.consumed;
        TlvResult contentResult = this.codec.decodeSequence(encoded, offset);
        // content keeps the inner sequence's header as well as its body; for example, a 2-byte
        // header with length 30 copies 32 bytes.
        int contentSize = contentResult.length + contentResult.consumed;
        this.content = new byte[contentSize];
        System.arraycopy(encoded, offset, this.content, 0, contentSize);
        // The certificate is read as the OCTET STRING that follows immediately after the content
        // sequence.
        TlvResult certResult = this.codec.decodeOctetString(encoded, offset + contentSize);
        this.certificate = certResult.value;
        offset = certResult.consumed;
        // the trailing 20 bytes hold the signature
        this.signature = new byte[20];
        System.arraycopy(encoded, encoded.length - 20, this.signature, 0, 20);
    }
}
