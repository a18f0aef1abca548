/*
 * Reads and writes a fixed ten-byte TLV message. An outer element with tag 13830 wraps one inner
 * element with tag 10248, which holds a two-byte result code. parse checks each header field in
 * turn and stores the short through setResultCode. toBytes writes the same layout back, but only
 * after computeLength has had validateResultCode confirm that a result code is set. The resultCode
 * field is the only state the two paths share, so a code must be set, by parse or setResultCode,
 * before toBytes is called.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.common.text.StringTable;
import com.priretec.fido.uaf.util.ByteReader;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.db.RegisterInfoColumns;

public class OpenSettingsResponse {

    private static final String TAG = "OpenSettingsCmdResp";
    /**
     * Boxed so that null can mean "not set"; validateResultCode rejects null before anything is
     * serialized.
     */
    private Short resultCode;

    public OpenSettingsResponse() {
    }

    /**
     * Reads the outer tag at offset 0, the outer length at 2, the inner tag at 4, the inner length
     * at 6 and the value at 8. The first mismatch throws TlvException, and null input throws too.
     */
    public static OpenSettingsResponse parse(byte[] data) throws TlvException {
        OnePassLogger.d(TAG, StringTable.decode(""), RegisterInfoColumns.decode(""));
        try {
            OpenSettingsResponse parsed = new OpenSettingsResponse();
            if (data == null) {
                OnePassLogger.e(TAG, StringTable.decode(""), RegisterInfoColumns.decode(""));
                OnePassLogger.d(TAG, StringTable.decode(""), RegisterInfoColumns.decode(""));
                throw new TlvException();
            } else if (ByteReader.readTag(data, 0) != 13830) {
                OnePassLogger.e(TAG, StringTable.decode(""), RegisterInfoColumns.decode(""));
                OnePassLogger.d(TAG, StringTable.decode(""), RegisterInfoColumns.decode(""));
                throw new TlvException(StringTable.decode(""));
            } else if (ByteReader.readLength(data, 2) + 4 != data.length) {
                OnePassLogger.e(TAG, RegisterInfoColumns.decode(""), StringTable.decode(""));
                OnePassLogger.d(TAG, RegisterInfoColumns.decode(""), StringTable.decode(""));
                throw new TlvException(RegisterInfoColumns.decode(""));
            } else if (ByteReader.readTag(data, 4) != 10248) {
                OnePassLogger.e(TAG, StringTable.decode(""), RegisterInfoColumns.decode(""));
                OnePassLogger.d(TAG, StringTable.decode(""), RegisterInfoColumns.decode(""));
                throw new TlvException(StringTable.decode(""));
            } else if (ByteReader.readLength(data, 6) != 2) {
                OnePassLogger.e(TAG, RegisterInfoColumns.decode(""), StringTable.decode(""));
                OnePassLogger.d(TAG, RegisterInfoColumns.decode(""), StringTable.decode(""));
                throw new TlvException(RegisterInfoColumns.decode(""));
            } else {
                parsed.setResultCode(ByteReader.readShort(data, 8));
                OnePassLogger.d(TAG, StringTable.decode(""), RegisterInfoColumns.decode(""));
                return parsed;
            }
        } catch (IndexOutOfBoundsException ex) {
            OnePassLogger.e(TAG, StringTable.decode(""), RegisterInfoColumns.decode("") + ex.getMessage());
            OnePassLogger.e(TAG, StringTable.decode(""), RegisterInfoColumns.decode(""));
            throw new TlvException(StringTable.decode(""));
        }
    }

    /**
     * Returns 10 for every message with a result code set, and throws through validateResultCode
     * when it is null.
     */
    private short computeLength() throws TlvException {
        OnePassLogger.d(TAG, StringTable.decode(""), RegisterInfoColumns.decode(""));
        try {
            this.validateResultCode();
        } catch (TlvException ex) {
            OnePassLogger.e(TAG, StringTable.decode(""), RegisterInfoColumns.decode("") + ex.getMessage());
            OnePassLogger.d(TAG, StringTable.decode(""), RegisterInfoColumns.decode(""));
            throw ex;
        }

        // outer tag + length, inner tag + length, short value
        int length = 0 + 2 + 2 + 2;
        // Adds the inner length field and the two-byte value to the 6 header bytes above, giving
        // 10 in total.
        length += 2 + 2;
        OnePassLogger.d(TAG, StringTable.decode(""), RegisterInfoColumns.decode(""));
        return (short) length;
    }

    /**
     * Either returns true or throws; it never returns false.
     */
    boolean validateResultCode() throws TlvException {
        OnePassLogger.d(TAG, RegisterInfoColumns.decode(""), StringTable.decode(""));
        if (this.resultCode == null) {
            OnePassLogger.e(TAG, RegisterInfoColumns.decode(""), StringTable.decode(""));
            OnePassLogger.d(TAG, RegisterInfoColumns.decode(""), StringTable.decode(""));
            throw new TlvException(RegisterInfoColumns.decode(""));
        } else {
            OnePassLogger.d(TAG, StringTable.decode(""), RegisterInfoColumns.decode(""));
            return true;
        }
    }

    public byte[] toBytes() throws TlvException {
        OnePassLogger.d(TAG, StringTable.decode(""), RegisterInfoColumns.decode(""));

        try {
            short length = this.computeLength();
            byte[] data = new byte[length];
            int offset = 0;
            ByteReader.writeTag((short) 13830, data, offset);
            offset += 2;
            // With length 10 this writes 6, the value parse checks against data.length - 4.
            ByteReader.writeLength((short) (length - 4), data, offset);
            offset += 2;
            ByteReader.writeTag((short) 10248, data, offset);
            offset += 2;
            ByteReader.writeLength((short) 2, data, offset);
            offset += 2;
            // resultCode is non-null here, because computeLength has already run
            // validateResultCode.
            ByteReader.writeShort(this.resultCode.shortValue(), data, offset);
            offset += 2;
            // Each field adds 2, so offset reaches 10; a mismatch means the write steps and
            // computeLength no longer agree.
            if (offset != length) {
                OnePassLogger.e(TAG, StringTable.decode(""), RegisterInfoColumns.decode(""));
                OnePassLogger.d(TAG, StringTable.decode(""), RegisterInfoColumns.decode(""));
                throw new TlvException(StringTable.decode(""));
            } else {
                OnePassLogger.d(TAG, RegisterInfoColumns.decode(""), StringTable.decode(""));
                return data;
            }
        } catch (IndexOutOfBoundsException ex) {
            OnePassLogger.e(TAG, RegisterInfoColumns.decode(""), StringTable.decode("") + ex.getMessage());
            OnePassLogger.e(TAG, RegisterInfoColumns.decode(""), StringTable.decode(""));
            OnePassLogger.d(TAG, RegisterInfoColumns.decode(""), StringTable.decode(""));
            throw new TlvException(RegisterInfoColumns.decode(""));
        }
    }

    public Short getResultCode() {
        return resultCode;
    }

    /**
     * Accepts null without a check; the null is rejected only when toBytes runs.
     */
    public void setResultCode(Short sResultCode) {
        this.resultCode = sResultCode;
    }

    @Override
    public String toString() {
        // A null resultCode appears as "null" in the concatenated text.
        return StringTable.decode("")
                + resultCode
                + RegisterInfoColumns.decode("");
    }

}
