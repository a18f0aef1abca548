package com.dalleria.oms.auth.change;

import android.content.Context;

import com.priretec.fido.rsa.SecureRandomSource;
import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.ByteHelper;
import com.dalleria.oms.asm.utility.ASMUtility;

/** Makes the user-verification token the ASM hands the authenticator after a successful verification. */
public class UvTokenProvider {

    /** SHA-256 over the device id, the key id and a fresh nonce (the nonce when given, else 32 random bytes); null on failure. */
    public byte[] createUvToken(Context context, byte[] nonce, byte[] keyId) {
        try {
            if (nonce == null) {
                nonce = new byte[32];
                SecureRandomSource.generateRandom(nonce);
            }
            byte[] deviceId = ASMUtility.getDeviceID(context);
            return SecureRandomSource.hash(ByteHelper.concat(ByteHelper.concat(deviceId, keyId), nonce));
        } catch (TlvException e) {
            return null;
        }
    }
}
