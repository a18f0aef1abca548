/*
 * Holds four values in mutable fields. A second set of setter names writes into the same fields:
 * setAaid stores into challenge, setKeyId into publicKey and setKhAccessToken into signature.
 * toString lists challenge, publicKey, signature and counter between helper-made separators.
 */
package com.dalleria.oms.auth.db;

import com.priretec.fido.tlv.TlvParser;
import com.dalleria.oms.asm.db.RegisterInfoColumns;

import java.util.Arrays;

public class ChallengeRecord {
    /**
     * Arrays are kept by reference; no setter or getter copies them.
     */
    private byte[] publicKey;
    private byte[] challenge;
    private int counter;
    private byte[] signature;

    // The key table's columns under the names AuthRegister sets them by
    public void setAaid(byte[] aaid) { this.challenge = aaid; }
    /**
     * Writes the same field as setPublicKey, so whichever of the two is called last wins. setAaid
     * and setChallenge, and setKhAccessToken and setSignature, pair up the same way.
     */
    public void setKeyId(byte[] keyId) { this.publicKey = keyId; }
    public void setKhAccessToken(byte[] khAccessToken) { this.signature = khAccessToken; }
    public byte[] getChallenge() { return challenge; }
    public byte[] getPublicKey() { return publicKey; }
    public byte[] getSignature() { return signature; }
    /**
     * counter has no alias: only setCounter writes it, and it stays 0 until then.
     */
    public int getCounter() {return counter; }

    public void setChallenge(byte[] challenge) { this.challenge = challenge; }
    public void setPublicKey(byte[] publicKey) { this.publicKey = publicKey; }
    public void setSignature(byte[] signature) { this.signature = signature; }
    public void setCounter(int counter) { this.counter = counter; }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String toString() {
        // Append order fixes the output order, and a null array prints as "null".
        StringBuilder sb = new StringBuilder();
        sb.append(TlvParser.xorDecode(""));
        sb.append(Arrays.toString(challenge));
        sb.append(RegisterInfoColumns.unmask(""));
        sb.append(Arrays.toString(publicKey));
        sb.append(TlvParser.xorDecode(""));
        sb.append(Arrays.toString(signature));
        sb.append(RegisterInfoColumns.unmask(""));
        sb.append(counter);
        sb.append(TlvParser.xorDecode(""));

        return sb.toString();
    }
}
