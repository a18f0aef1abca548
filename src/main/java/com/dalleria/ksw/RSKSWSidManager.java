/*
 * Keeps one session's encryption parameters in memory behind a lazily created singleton, each
 * wrapped by KSW_EncDecCrypto.simpleEnc. setEncParams replaces any earlier set with sid, key, iv,
 * macKey and dummy, in that order. getEncParams unwraps them only when the requested sid matches
 * the stored one, ignoring case, and deleteSid and reset clear them. The class also issues random
 * hex session IDs, verifies certificate chains through the native library, and offers a XOR string
 * transform.
 */
package com.dalleria.ksw;

import android.content.Context;

import com.dalleria.crypto.KSHex;
import com.dalleria.crypto.KSNative;
import com.dalleria.crypto.KSRand;
import com.dalleria.crypto.KSW_EncDecCrypto;

import java.util.ArrayList;

public final class RSKSWSidManager {
    public static final int DUMMY = 4;
    public static final int IV = 1;
    public static final int KEY = 2;
    public static final int MACKEY = 3;
    public static final int SID = 0;
    private static RSKSWSidManager instance = null;
    private KSW_EncDecCrypto crypto = null;
    /**
     * Holds the wrapped byte arrays; index 0 is the sid, and only one session is held at a time.
     */
    private ArrayList params = null;

    public void setEncParams(String sid, byte[] key, byte[] iv, byte[] macKey, byte[] dummy) {
        if (this.params == null) {
            this.params = new ArrayList();
        } else {
            // removeAll on the list itself empties it, discarding the previous session.
            this.params.removeAll(this.params);
        }
        // The sid is stored via its platform-default bytes and compared back as a String built
        // from them.
        this.params.add(this.crypto.simpleEnc(sid.getBytes()));
        this.params.add(this.crypto.simpleEnc(key));
        this.params.add(this.crypto.simpleEnc(iv));
        this.params.add(this.crypto.simpleEnc(macKey));
        this.params.add(this.crypto.simpleEnc(dummy));
    }

    public void reset() {
        if (this.params != null) {
            this.params.removeAll(this.params);
        }
    }

    public static int verifyChainCert(byte[] capath, byte[] caChain) {
        KSNative ksdl = KSNative.getInstance();
        // Returns the native result code; both arrays must be non-null because their lengths are
        // read.
        return ksdl.KSVerifyChain(capath, capath.length, caChain, caChain.length);
    }

    private RSKSWSidManager(Context c) throws RSKSWException {
        this.crypto = new KSW_EncDecCrypto(c);
    }

    public ArrayList getEncParams(String sid) {
        ArrayList decParams = new ArrayList();
        if (this.params != null && this.params.size() > 0) {
            for (int i = 0; i < this.params.size(); i++) {
                byte[] item = this.crypto.simpleDec((byte[]) this.params.get(i));
                // Only the sid at index 0 is compared; a mismatch returns null, while an empty
                // store returns an empty list with no check.
                if (i == 0 && sid.compareToIgnoreCase(new String(item)) != 0) {
                    return null;
                }
                decParams.add(item);
            }
        }
        return decParams;
    }

    /**
     * The first Context passed wins and later ones are ignored; if construction fails, null is
     * returned and the next call tries again.
     */
    public static synchronized RSKSWSidManager getInstance(Context c) {
        synchronized (RSKSWSidManager.class) {
            if (instance == null) {
                try {
                    instance = new RSKSWSidManager(c);
                } catch (RSKSWException e) {
                    instance = null;
                    e.printStackTrace();
                }
            }
            return instance;
        }
    }

    public boolean deleteSid(String sid) {
        // Returns true when nothing is stored, or when the sid matches and the store is cleared;
        // returns false and keeps the store when another session is held.
        if (this.params == null || this.params.isEmpty() || this.params.get(0) == null || ((byte[]) this.params.get(0)).length == 0) {
            return true;
        }
        if (sid.equalsIgnoreCase(new String(this.crypto.simpleDec((byte[]) this.params.get(0))))) {
            this.params.removeAll(this.params);
            return true;
        }
        return false;
    }

    public String generateSid(String Dn) throws RSKSWException {
        // Dn is ignored; 10 random bytes give a 20-character uppercase hex sid.
        return randomSid(10);
    }

    private String randomSid(int sidLen) throws RSKSWException {
        KSRand rand = new KSRand();
        byte[] szRandom = rand.getRand(sidLen);
        return KSHex.encodeUpper(szRandom);
    }

    // Alternately XORs characters with 'A' and '$', starting from the last one
    public static String xorString(String source) {
        // Example: for "abc", index 2 is XORed with 'A', index 1 with '$' and index 0 with 'A';
        // applying the transform twice restores the input.
        char[] buf = new char[source.length()];
        char xor1 = 'A';
        char xor2 = '$';
        int i = buf.length - 1;
        while (i >= 0) {
            int i2 = i;
            int i3 = i - 1;
            buf[i2] = (char) (source.charAt(i2) ^ xor1);
            if (i3 < 0) {
                break;
            }
            i = i3 - 1;
            buf[i3] = (char) (source.charAt(i3) ^ xor2);
        }
        return new String(buf);
    }

    // the callers name this decoder so
    public static String anyValidIdentifierName(String s) { return xorString(s); }
    /**
     * These delegate to xorString unchanged, so encoding and decoding are the same call.
     */
    public static String decodeString(String s) { return xorString(s); }
    public static String decodeText(String s) { return xorString(s); }
}
