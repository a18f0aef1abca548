package com.dalleria.oms.auth.utility.crypto;

/**
 * The DER object identifiers the key and certificate parsers look for. Their bytes are not in the code (like its
 * hidden strings): parsing that needs one fails where it is read.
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
}
