package com.dalleria.ksw;

/** Certificate issue actions (low 4 bits of a CMP cert mode) and the modes they combine with. */
public class RSKSWDefine {
    public static final int CERT_NEW = 1;
    public static final int CERT_RECOVERY = 2;
    public static final int RSKSWConstCertMode_DEFAULT = 0;
    public static final int RSKSWConstCertMode_BIO_PIN = 0x10;
}
