package com.dalleria.oms.auth.change;

import android.content.Context;

import com.priretec.fido.rsa.SecureRandomSource;
import com.priretec.fido.uaf.exception.TlvException;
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
            byte[] id = keyId == null ? new byte[0] : keyId;
            byte[] all = new byte[(deviceId == null ? 0 : deviceId.length) + id.length + nonce.length];
            int pos = 0;
            if (deviceId != null) {
                System.arraycopy(deviceId, 0, all, 0, deviceId.length);
                pos = deviceId.length;
            }
            System.arraycopy(id, 0, all, pos, id.length);
            System.arraycopy(nonce, 0, all, pos + id.length, nonce.length);
            return SecureRandomSource.hash(all);
        } catch (TlvException e) {
            return null;
        }
    }
}
