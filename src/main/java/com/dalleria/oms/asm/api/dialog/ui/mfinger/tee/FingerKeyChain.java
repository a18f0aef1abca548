package com.dalleria.oms.asm.api.dialog.ui.mfinger.tee;

import com.priretec.fido.uaf.exception.TlvException;

/** The TEE keys of the fingerprint authenticators (one per process); remembers the key made last. */
public class FingerKeyChain extends TEE {
    private static FingerKeyChain instance;

    private byte[] lastKey;

    public static synchronized FingerKeyChain getInstance() {
        if (instance == null) {
            instance = new FingerKeyChain();
        }
        return instance;
    }

    @Override
    public void createKey(byte[] keyId) throws TlvException {
        super.createKey(keyId);
        lastKey = keyId;
    }

    public byte[] getLastKey() {
        return lastKey;
    }
}
