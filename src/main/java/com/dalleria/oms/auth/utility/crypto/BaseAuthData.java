package com.dalleria.oms.auth.utility.crypto;

/** A certificate, parsed: its public key and signature algorithm name. */
public class BaseAuthData {
    public final CertificateParser parser;
    public final String algorithm;

    public BaseAuthData(byte[] certificate) throws ParseException {
        parser = new CertificateParser(certificate);
        algorithm = parser.label;
    }

    public byte[] getBytesA() {
        return parser.keyValue;
    }

    public EncryptedKeyParser getPublicKey() throws ParseException {
        return new EncryptedKeyParser(parser.keyValue);
    }
}
