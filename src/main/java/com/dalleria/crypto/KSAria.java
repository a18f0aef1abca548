/*
 * Checks arguments for CBC encryption and decryption, then hands valid ones to KSCrypto with the
 * same fixed settings in both directions.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class KSAria {

    public final static short ARIA_BLOCK_SIZE = 16;

    public byte[] encryptCBC(byte[] plain, byte[] iv, byte[] key) throws RSKSWException {
        if (plain == null || iv == null || key == null) {
            throw new RSKSWException(KSPkcs1.errorMessage(""));
        }

        // No padding is added here, so input must already be a multiple of 16 bytes: 32 passes,
        // while 33 throws RSKSWException before any cipher call.
        if ((plain.length % ARIA_BLOCK_SIZE) != 0) {
            throw new RSKSWException(KSHex.errorMessage(""));
        }

        return KSCrypto.symEncrypt(plain, key, iv, 4, 2, 1);
    }

    public byte[] decryptCBC(byte[] encoded, byte[] iv, byte[] key) throws RSKSWException {
        if (encoded == null || iv == null || key == null) {
            throw new RSKSWException(KSPkcs1.errorMessage(""));
        }

        if ((encoded.length % ARIA_BLOCK_SIZE) != 0) {
            throw new RSKSWException(KSHex.errorMessage(""));
        }

        return KSCrypto.symDecrypt(encoded, key, iv, 4, 2, 1);
    }
}
