/*
 * Computes a SHA-256 digest by handing the bytes to OPCryptoHelper.hashWithSHA256.
 */
package com.dalleria.common.crypto;

import com.dalleria.common.error.OPException;

public class OPSha256 {
    public static byte [] digest(byte [] message) throws OPException{
        return OPCryptoHelper.hashWithSHA256(message);
    }
}
