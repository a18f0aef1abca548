package com.dalleria.oms.auth.utility.crypto;

/** A certificate, parsed (an EncodedRecord): its issuer's name, public key and signature algorithm name. */
public class BaseAuthData extends EncodedRecord {
    /** The issuer's name (its first value is the issuer's organisation). */
    public final TlvParser parser;
    public final String algorithm;

    public BaseAuthData(byte[] certificate) throws ParseException {
        super(certificate);
        parser = issuer;
        algorithm = label;
    }

    public byte[] getPublicKeyBytes() {
        return keyValue;
    }

    public EncryptedKeyParser getPublicKey() throws ParseException {
        return toBlock();
    }
}
