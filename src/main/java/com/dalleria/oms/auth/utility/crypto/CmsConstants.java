package com.dalleria.oms.auth.utility.crypto;

/**
 * The DER object identifiers the key and certificate parsers look for, and the fixed encodings the envelope code
 * writes and checks (EnvelopeCodec's cipher and key-derivation identifiers, CmsBase's message headers; keyTypeOid*:
 * the certificate policies EncodedRecord.detectType tells apart). Their bytes are not in the code (like its hidden
 * strings): parsing or encoding that needs one fails where it is read.
 */
public class CmsConstants {
    public static final byte[] contentOid = null;
    public static final byte[] firstValueOid = null;
    public static final byte[] hashOid = null;
    public static final byte[] issuerOid = null;
    public static final byte[] ivOid = null;
    public static final byte[] keyAlgorithmId = null;
    public static final byte[] listValueOid = null;
    public static final byte[] nonceOid = null;
    public static final byte[] primaryAlgorithmId = null;
    public static final byte[] publicKeyOid = null;
    public static final byte[] saltOid = null;
    public static final byte[] secondValueOid = null;
    public static final byte[] secondaryAlgorithmId = null;
    public static final byte[] signatureOid = null;
    public static final byte[] tertiaryAlgorithmId = null;
    public static final byte[] thirdValueOid = null;
    public static final byte[] OID_BYTES = null;
    public static final byte[] CERT_TAG = null;
    public static final byte[] defaultCipherOid = null;
    public static final byte[] altCipherOid = null;
    public static final byte[] keyDerivationOid = null;
    public static final byte[] keyDerivationSchemeOid = null;
    public static final byte[] MSG_PREFIX = null;
    public static final byte[] SIGN_PREFIX = null;
    public static final byte[] INFO_PREFIX = null;
    public static final byte[] KEY_BLOCK_PREFIX = null;
    public static final byte[] ENC_MARKER = null;
    public static final byte[] SESSION_PREFIX = null;
    public static final byte[] keyTypeOid1 = null;
    public static final byte[] keyTypeOid2 = null;
    public static final byte[] keyTypeOid3 = null;
    public static final byte[] keyTypeOid4 = null;
    public static final byte[] keyTypeOid5 = null;
    public static final byte[] keyTypeOid6 = null;
    public static final byte[] keyTypeOid7 = null;
    public static final byte[] keyTypeOid8 = null;
    public static final byte[] keyTypeOid9 = null;
    public static final byte[] keyTypeOid10 = null;
    public static final byte[] keyTypeOid11 = null;
    public static final byte[] keyTypeOid12 = null;
    public static final byte[] keyTypeOid13 = null;
    public static final byte[] keyTypeOid14 = null;
    public static final byte[] keyTypeOid15 = null;
}
