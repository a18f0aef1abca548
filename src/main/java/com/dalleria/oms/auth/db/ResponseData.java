/*
 * Holds a byte payload plus five byte fields and three int fields, all mutable and unchecked.
 * offset, size and length are never compared with each other or with payload.length. toString
 * prints payload, offset, size, length, kind, reserved, scope, mark and priority in that order.
 */
package com.dalleria.oms.auth.db;

import com.priretec.fido.tlv.KeyRegistrationRecord;
import com.dalleria.oms.auth.utility.crypto.CertificateParser;

import java.util.Arrays;

public class ResponseData {
    private byte[] payload;
    /**
     * The byte fields are signed, so a setter given (byte) 200 stores -56, and toString prints
     * -56.
     */
    private byte kind;
    private byte reserved;
    private byte scope;
    private byte mark;
    private int length;
    private byte priority;
    /**
     * Nothing here checks that offset plus size fits inside payload.
     */
    private int offset;
    private int size;

    public byte[] getPayload() { return payload; }
    public byte getKind() { return kind; }
    public byte getReserved() { return reserved; }
    public byte getScope() { return scope; }
    public byte getMark() { return mark; }
    public int getLength() { return length; }
    public byte getPriority() { return priority; }
    public int getOffset() { return offset; }
    public int getSize() { return size; }

    public void setPayload(byte[] payload) { this.payload = payload; }
    public void setKind(byte kind) { this.kind = kind; }
    public void setReserved(byte reserved) { this.reserved = reserved; }
    public void setScope(byte scope) { this.scope = scope; }
    public void setMark(byte mark) { this.mark = mark; }
    public void setLength(int length) { this.length = length; }
    public void setPriority(byte priority) { this.priority = priority; }
    public void setOffset(int offset) { this.offset = offset; }
    public void setSize(int size) { this.size = size; }

    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String toString() {
        // Append order fixes the output order, with separators taken alternately from two helper
        // classes; a null payload prints as "null".
        StringBuilder sb = new StringBuilder();

        sb.append(CertificateParser.decodeText(""));
        sb.append(Arrays.toString(payload));
        sb.append(KeyRegistrationRecord.decodeText(""));
        sb.append(offset);
        sb.append(CertificateParser.decodeText(""));
        sb.append(size);
        sb.append(KeyRegistrationRecord.decodeText(""));
        sb.append(length);
        sb.append(CertificateParser.decodeText(""));
        sb.append(kind);
        sb.append(KeyRegistrationRecord.decodeText(""));
        sb.append(reserved);
        sb.append(CertificateParser.decodeText(""));
        sb.append(scope);
        sb.append(KeyRegistrationRecord.decodeText(""));
        sb.append(mark);
        sb.append(CertificateParser.decodeText(""));
        sb.append(priority);
        sb.append(KeyRegistrationRecord.decodeText(""));

        return sb.toString();
    }
}
