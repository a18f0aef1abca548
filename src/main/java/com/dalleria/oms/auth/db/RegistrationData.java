/*
 * Holds six values in mutable fields. The passcode accessors are second names for extra, so
 * setPassCode and setExtra overwrite each other, and getPassCode and getExtra return the same
 * array. toString lists header, count, status, nonce, timestamp and extra in that order, with
 * separators from two helper classes used alternately.
 */
package com.dalleria.oms.auth.db;

import com.dalleria.oms.asm.store.SdCardReadWriter;
import com.dalleria.oms.auth.change.DeregisterProcessor;

import java.util.Arrays;

public class RegistrationData {
    private byte[] header;
    private byte[] nonce;
    /**
     * timestamp, status and count default to 0 until set, and no setter checks their values.
     */
    private long timestamp;
    private int status;
    private byte[] extra;
    private int count;

    // The configuration table's passcode column
    public byte[] getPassCode() { return extra; }
    /**
     * Writes extra, so a later setExtra call replaces the passcode, and the reverse holds too.
     */
    public void setPassCode(byte[] passCode) { this.extra = passCode; }
    public byte[] getHeader() { return header; }
    public byte[] getNonce() { return nonce; }
    public long getTimestamp() { return timestamp; }
    public int getStatus() { return status; }
    public byte[] getExtra() { return extra; }
    public int getCount() { return count; }

    /**
     * Array setters store the caller's array as is, so later changes by the caller show up here.
     */
    public void setHeader(byte[] header) { this.header = header; }
    public void setNonce(byte[] nonce) { this.nonce = nonce; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public void setStatus(int status) { this.status = status; }
    public void setExtra(byte[] extra) { this.extra = extra; }
    public void setCount(int count) { this.count = count; }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(SdCardReadWriter.decodeXorString(""));
        sb.append(Arrays.toString(header));
        sb.append(DeregisterProcessor.decodeString(""));
        sb.append(count);
        sb.append(SdCardReadWriter.decodeXorString(""));
        sb.append(status);
        sb.append(DeregisterProcessor.decodeString(""));
        sb.append(Arrays.toString(nonce));
        sb.append(SdCardReadWriter.decodeXorString(""));
        sb.append(timestamp);
        sb.append(DeregisterProcessor.decodeString(""));
        sb.append(Arrays.toString(extra));
        sb.append(SdCardReadWriter.decodeXorString(""));

        return sb.toString();
    }
}
