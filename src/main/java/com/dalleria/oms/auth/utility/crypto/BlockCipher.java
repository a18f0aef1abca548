/*
 * Produces PKCS#1 signatures with a private key kept in a password-protected keystore file, and
 * hands the signing itself to KSNative. Each signing method reads the file and lets EnvelopeCodec
 * open it with the password to get the DER key bytes. It then has the native call fill a 512-byte
 * buffer and returns the first sha_mode bytes. A negative native result becomes an exception that
 * carries that code. signToString Base64-encodes the output of sign.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.context.LocalFailCountContext;
import com.dalleria.oms.auth.command.RegisterCmdResp;

public class BlockCipher {

    public static byte[] sign(byte[] message, String keystoreFileName, byte[] password, int sha_mode, boolean withHash) throws Exception {
        // Scratch space for the native signer; a sha_mode above 512 makes the later copy throw.
        byte[] sigbuf = new byte[512];

        int ret;

        // The file name gets a fixed suffix before it is read; signOther appends a different
        // suffix and otherwise follows the same steps.
        byte[] keyData = CryptoUtil.readFile(keystoreFileName + LocalFailCountContext.decode(""));
        EnvelopeCodec env_codec = new EnvelopeCodec();
        CryptoResult envdata = env_codec.parseEnvelope(keyData, password);
        byte[] der_pri_key = envdata.getCertificate();

        if(withHash) {
            ret = KSNative.nativePkcs1SignWithHash(sigbuf, message, message.length, der_pri_key, der_pri_key.length, sha_mode);
        } else {
            ret = KSNative.nativePkcs1Sign(sigbuf, message, message.length, der_pri_key, der_pri_key.length, sha_mode);
        }
        if(ret<0) {
            throw new Exception(RegisterCmdResp.decodeLabel("")+ret);
        }
        DebugLog.error(LocalFailCountContext.decode(""));

        // sha_mode also serves as the signature length: with 256, the first 256 of the 512 buffer
        // bytes are returned.
        byte[] sigbuf2 = new byte[sha_mode];
        System.arraycopy(sigbuf, 0, sigbuf2, 0, sigbuf2.length);
        return sigbuf2;
    }

    public static byte[] signOther(byte[] message, String keystoreFileName, byte[] password, int sha_mode, boolean withHash) throws Exception {
        byte[] sigbuf = new byte[512];

        int ret;

        byte[] keyData = CryptoUtil.readFile(keystoreFileName+RegisterCmdResp.decodeLabel(""));
        EnvelopeCodec env_codec = new EnvelopeCodec();
        CryptoResult envdata = env_codec.parseEnvelope(keyData, password);
        byte[] der_pri_key = envdata.getCertificate();

        if(withHash) {
            ret = KSNative.nativePkcs1SignOtherWithHash(sigbuf, message, message.length, der_pri_key, der_pri_key.length, sha_mode);
        } else {
            ret = KSNative.nativePkcs1SignOther(sigbuf, message, message.length, der_pri_key, der_pri_key.length, sha_mode);
        }
        if(ret<0) {
            throw new Exception(LocalFailCountContext.decode("")+ret);
        }

        byte[] sigbuf2 = new byte[sha_mode];
        System.arraycopy(sigbuf, 0, sigbuf2, 0, sigbuf2.length);
        return sigbuf2;
    }

    /**
     * Builds on sign, not signOther, and turns the Base64 bytes into a String with the platform
     * default charset.
     */
    public static String signToString(byte[] message, String keystoreFileName, byte[] password, int sha_mode, boolean withHash) throws Exception {
        byte[] sigbin = sign(message, keystoreFileName, password, sha_mode, withHash);
        byte[] sigbase64 = Base64Decoder.encode(sigbin);
        return new String(sigbase64);
    }

}
