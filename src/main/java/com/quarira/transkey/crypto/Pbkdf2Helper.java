package com.quarira.transkey.crypto;

import com.quarira.transkey.crypto2.Sha1;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password Based Key derivation function
 */
public class Pbkdf2Helper {
    
    /**
     * Fills a buffer with a PRF using PBKDF2
     * @param prfmac Initialized Mac object.
     * @param salt Salt to use for the PRF.
     * @param iterations Iterations of the PRF function.
     * @param out Output buffer.
     * @param bytes Number of bytes to place into out.
     * @throws GeneralSecurityException If too many bytes are requested or the
     *                                  Mac fails.
     */
    public static void fillKey(Mac prfmac, byte[] salt, int iterations,
            byte[] out, int bytes) throws GeneralSecurityException {
    	
        final int macLen = prfmac.getMacLength();
        final double maxBytes = (Math.pow(2, 32) - 1) * macLen;
        final double bytesDouble = bytes;

        if (bytesDouble > maxBytes) {
            throw new GeneralSecurityException(Sha1.xorString(""));
        }

        final byte[] ui = new byte[macLen];
        final byte[] uj = new byte[macLen];
        byte[] salti = new byte[salt.length + 4];
        final int lengthl = (int) Math.ceil(bytesDouble / macLen);
        final int lengthr = bytes - (lengthl - 1) * macLen;

        System.arraycopy(salt, 0, salti, 0, salt.length);

        for (int i = 1; i <= lengthl; i++) {
            salti[salt.length + 0] = (byte) ((i >> 24) & 0xFF);
            salti[salt.length + 1] = (byte) ((i >> 16) & 0xFF);
            salti[salt.length + 2] = (byte) ((i >> 8) & 0xFF);
            salti[salt.length + 3] = (byte) ((i >> 0) & 0xFF);

            prfmac.update(salti);
            prfmac.doFinal(ui, 0);
            System.arraycopy(ui, 0, uj, 0, macLen);

            for (int j = 1; j < iterations; j++) {
                prfmac.update(ui);
                prfmac.doFinal(ui, 0);

                for(int k=0; k<macLen; k++) {
                    uj[k] ^= ui[k];
                }
            }

            System.arraycopy(uj, 0, out, (i - 1) * macLen,
                             (i == lengthl ? lengthr : macLen));
        }
    }
    
    /**
     * Derives PBKDF2 key of desired length and algorithm
     * @param algorithm Name of algorithm to use.
     * @param password Password to base the key on.
     * @param salt Salt to use to generate the key.
     * @param iterations Number of iterations for the PBKDF2.
     * @param byteLength Length of desired key, in bytes.
     * @return Raw byte array of derived key.
     * @throws GeneralSecurityException If the algorithm was not valid or if
     *                                     the generation failed.
     */
    public static byte[] derive(String algorithm, byte password[],
                                byte[] salt, int iterations, int byteLength)
                throws GeneralSecurityException {
        final Mac prf = Mac.getInstance(algorithm);
        prf.init(new SecretKeySpec(password, algorithm));
        final byte[] result = new byte[byteLength];
        fillKey(prf, salt, iterations, result, byteLength);
        return result;
    }
}
