/*
 * Forwards each of the three key-derivation calls to the KSNative singleton, passing the input,
 * the caller's output buffer and the requested length unchanged and returning the native int
 * result.
 */
package com.dalleria.crypto;

/**
 *
 * <pre>
 *     Class Purpose:
 *       : KDF v1, v2, v3 Helper 클래스
 * </pre>
 */
public final class KSAppfreeKDF {
    public static int kdf3(byte[] pbInput, byte[] pbOutput, int iLength) {
        return KSNative.getInstance().afkdf3(pbInput, pbOutput, iLength);
    }

    public static int kdf1(byte[] pbInput, byte[] pbOutput, int iLength) {
        return KSNative.getInstance().afkdf1(pbInput, pbOutput, iLength);
    }

    public static int kdf2(byte[] pbInput, byte[] pbOutput, int iLength) {
        return KSNative.getInstance().afkdf2(pbInput, pbOutput, iLength);
    }
}
