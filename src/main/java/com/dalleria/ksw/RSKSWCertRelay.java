/*
 * Holds global, mutable security-level settings; securityLevel starts at 0, the SHA1 value.
 */
package com.dalleria.ksw;

public class RSKSWCertRelay {

    public static int securityLevel = RSKSWCertRelay.RSKSWConstCRSecLevel_SHA1;
    public static int RSKSWConstCRSecLevel_SHA1 = 0;
    public static int RSKSWConstCRSecLevel_SHA256 = 1;
}
