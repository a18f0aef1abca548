package com.dalleria.oms.auth.utility.crypto;

/**
 * The native crypto engine of the authenticator's certificate functions (PKCS#1 sign/verify, EME encryption,
 * Diffie-Hellman). Its library is not part of the app: a call fails with UnsatisfiedLinkError.
 */
public class KSNative {
    public static native int nativePkcs1Sign(byte[] out, byte[] message, int messageLength, byte[] key, int keyLength, int shaMode);

    public static native int nativePkcs1SignWithHash(byte[] out, byte[] hash, int hashLength, byte[] key, int keyLength, int shaMode);

    public static native int nativePkcs1SignOther(byte[] out, byte[] message, int messageLength, byte[] key, int keyLength, int shaMode);

    public static native int nativePkcs1SignOtherWithHash(byte[] out, byte[] hash, int hashLength, byte[] key, int keyLength, int shaMode);

    public static native int nativePkcs1Verify(byte[] message, int messageLength, byte[] key, int keyLength, byte[] signature, int signatureLength, int shaMode);

    public static native int nativeEmeEncrypt(byte[] out, byte[] key, int keyLength, byte[] seed, int seedLength);

    public static native void nativeGetDHPubKey(byte[] out);

    public static native void nativeGetDHK(byte[] out, byte[] peerKey);

    public static native void applyRecord(byte[] signedData, byte[] header, byte[] data);
}
