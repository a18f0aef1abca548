package com.dalleria.common.crypto;

import com.dalleria.common.error.OPException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OPCryptoHelper {
    public static byte[] hashWithSHA256(byte[] message) throws OPException {
        try {
            return MessageDigest.getInstance("SHA-256").digest(message);
        } catch (NoSuchAlgorithmException e) {
            throw new OPException(e.getMessage());
        }
    }
}
