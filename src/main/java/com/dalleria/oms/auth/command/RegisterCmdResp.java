/*
 * Parses and builds a response message as nested tag-length-value bytes. An outer TLV tagged 13826
 * wraps a 2-byte status TLV tagged 10248. Only when the status is 0 does a certificate TLV tagged
 * 10255 follow, then an optional extra-data TLV tagged 10241. parse fills the four fields through
 * the setters. toBytes calls computeLength, which calls validate, to size one buffer and then
 * writes the same layout back. Each tag and length takes 2 bytes, so every TLV adds 4 bytes of
 * framing, and a non-zero status ends the message after 10 bytes in both directions.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.uaf.util.FIDODebug;
import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.tlv.KeyRegistrationRecord;
import com.priretec.fido.tlv.TlvParser2;
import com.priretec.fido.uaf.util.ByteReader;
import com.priretec.fido.uaf.util.ByteHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.db.AuthenticatorState;
import com.dalleria.oms.bioserver.context.BioContextStrings;

import java.util.Arrays;

public class RegisterCmdResp {

    /**
     * Null until set; validate rejects null, and only a value of 0 brings the certificate and
     * extra data into the message.
     */
    private Short status;
    /**
     * Parsed certificate; toBytes re-encodes from this object rather than from rawCertificate.
     */
    private KeyRegistrationRecord certificate;
    /**
     * Exact certificate bytes sliced out by parse; toBytes does not write them and matches does
     * not compare them.
     */
    private byte[] rawCertificate;
    /**
     * Optional; when null, no extra-data TLV is counted or written.
     */
    private byte[] extraData;

    /**
     * Adds up framing and value sizes in the order toBytes writes them. For example, status 0, a
     * certificate with encoded length 100 and 8 extra bytes give 10 + 104 + 12 = 126. Calling
     * validate first makes sure status, and for status 0 also certificate, is non-null before use.
     */
    private short computeLength() throws TlvException {
        OnePassLogger.d("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
        try {
            validate();
        } catch (TlvException e) {
            OnePassLogger.e("RegisterCmdResp", BioContextStrings.decode(""),
                    AuthenticatorState.decode("") + e.getMessage());
            OnePassLogger.d("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
            throw e;
        }

        // Response header plus the status TLV
        short cmdLen = (short) (4 + 6);
        // With a non-zero status only the 4-byte outer header and the 6-byte status TLV count.
        if (this.status.shortValue() != 0) {
            OnePassLogger.w("RegisterCmdResp", BioContextStrings.decode(""),
                    AuthenticatorState.decode("") + status);
            OnePassLogger.d("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
            return cmdLen;
        }
        // The += on a short narrows the int sum back to short, so a total above 32767 wraps.
        cmdLen += 4 + this.certificate.getEncodedLength();

        if (this.extraData != null) {
            cmdLen += 4 + this.extraData.length;
        }
        OnePassLogger.d("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
        return cmdLen;
    }

    /**
     * Returns true or throws, never false. A null status throws, a non-zero status passes without
     * looking at the certificate, and status 0 also needs a non-null certificate. computeLength
     * calls this before any bytes are written.
     */
    boolean validate() throws TlvException {
        OnePassLogger.d("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
        if (this.status == null) {
            OnePassLogger.e("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
            OnePassLogger.d("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
            throw new TlvException(BioContextStrings.decode(""));
        } else if (this.status.shortValue() != 0) {
            OnePassLogger.w("RegisterCmdResp", AuthenticatorState.decode(""),
                    BioContextStrings.decode("") + this.status);
            OnePassLogger.d("RegisterCmdResp", AuthenticatorState.decode(""), BioContextStrings.decode(""));
            return true;
        } else if (this.certificate == null) {
            OnePassLogger.e("RegisterCmdResp", AuthenticatorState.decode(""), BioContextStrings.decode(""));
            OnePassLogger.d("RegisterCmdResp", AuthenticatorState.decode(""), BioContextStrings.decode(""));
            throw new TlvException(AuthenticatorState.decode(""));
        } else {
            OnePassLogger.d("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
            return true;
        }
    }

    /**
     * Reads the layout strictly: each tag must match, the outer length must cover every byte, and
     * the cursor must land exactly on the end. For a 20-byte input with a 6-byte certificate, the
     * outer length holds 16, status spans bytes 4 to 9, the certificate value spans 14 to 19, and
     * pos ends at 10 + 6 + 4 = 20. Any IndexOutOfBoundsException during reading is rethrown as
     * TlvException.
     */
    public static RegisterCmdResp parse(byte[] data) throws TlvException {
        OnePassLogger.d("RegisterCmdResp", AuthenticatorState.decode(""), BioContextStrings.decode(""));
        try {
            RegisterCmdResp wrapper = new RegisterCmdResp();

            if (data == null) {
                OnePassLogger.e("RegisterCmdResp", AuthenticatorState.decode(""), BioContextStrings.decode(""));
                OnePassLogger.d("RegisterCmdResp", AuthenticatorState.decode(""), BioContextStrings.decode(""));
                throw new TlvException();
            }

            // Offset 0 must carry the outer tag 13826.
            if (ByteReader.readTag(data, 0) != 13826) {
                OnePassLogger.e("RegisterCmdResp", AuthenticatorState.decode(""), BioContextStrings.decode(""));
                OnePassLogger.d("RegisterCmdResp", AuthenticatorState.decode(""), BioContextStrings.decode(""));
                throw new TlvException(AuthenticatorState.decode(""));
            }
            // The length at offset 2 leaves out the 4 header bytes, so a 20-byte message must
            // declare 16.
            if (ByteReader.readLength(data, 2) + 4 != data.length) {
                OnePassLogger.e("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
                OnePassLogger.d("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
                throw new TlvException(BioContextStrings.decode(""));
            }

            // STATUS
            if (ByteReader.readTag(data, 4) != 10248) {
                OnePassLogger.e("RegisterCmdResp", AuthenticatorState.decode(""), BioContextStrings.decode(""));
                OnePassLogger.d("RegisterCmdResp", AuthenticatorState.decode(""), BioContextStrings.decode(""));
                throw new TlvException(AuthenticatorState.decode(""));
            }
            short statusLen = ByteReader.readLength(data, 6);
            // The status value is a fixed 2 bytes; any other declared length fails before the
            // value is read.
            if (statusLen != 2) {
                OnePassLogger.e("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
                OnePassLogger.d("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
                throw new TlvException(BioContextStrings.decode(""));
            }
            short statusVal = ByteReader.readStatus(data, 8);

            wrapper.setStatus(statusVal);

            // A non-zero status returns with only status set, and the bytes after it are not
            // examined beyond the outer length check already made.
            if (statusVal != 0) {
                OnePassLogger.w("RegisterCmdResp", AuthenticatorState.decode(""),
                        BioContextStrings.decode("") + statusVal);
                OnePassLogger.d("RegisterCmdResp", AuthenticatorState.decode(""), BioContextStrings.decode(""));
                return wrapper;
            }
            // Skips the 4-byte header, the status framing and its 2-byte value, giving offset 10.
            int pos = statusLen + 4 + 4;

            // CERTIFICATE
            if (ByteReader.readTag(data, pos) != 10255) {
                OnePassLogger.e("RegisterCmdResp", AuthenticatorState.decode(""), BioContextStrings.decode(""));
                OnePassLogger.d("RegisterCmdResp", AuthenticatorState.decode(""), BioContextStrings.decode(""));
                throw new TlvException(AuthenticatorState.decode(""));
            }
            // The value starts at pos + 4 with the length read at pos + 2, and it is kept both
            // parsed and raw.
            byte[] certBytes = ByteHelper.slice(data, pos + 4, ByteReader.readLength(data, pos + 2));
            wrapper.setCertificate(new TlvParser2().parse(certBytes));
            wrapper.setRawCertificate(certBytes);
            // Moves past the certificate value and its 4 framing bytes.
            pos += certBytes.length + 4;

            // EXTRA DATA
            if (pos < data.length) {
                // Bytes left after the certificate must form one extra-data TLV tagged 10241; if
                // none are left, extraData stays null.
                if (ByteReader.readTag(data, pos) != 10241) {
                    OnePassLogger.e("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
                    OnePassLogger.d("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
                    throw new TlvException(BioContextStrings.decode(""));
                }
                short extraLen = ByteReader.readLength(data, pos + 2);
                wrapper.setExtraData(ByteReader.readBytes(data, pos + 4, extraLen));
                pos += extraLen + 4;
            }

            // Trailing bytes after the extra data, or a cursor past the end, fail here.
            if (pos != data.length) {
                OnePassLogger.e("RegisterCmdResp", AuthenticatorState.decode(""), BioContextStrings.decode(""));
                OnePassLogger.d("RegisterCmdResp", AuthenticatorState.decode(""), BioContextStrings.decode(""));
                throw new TlvException(AuthenticatorState.decode(""));
            }

            OnePassLogger.d("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
            return wrapper;
        } catch (IndexOutOfBoundsException ex) {
            OnePassLogger.e("RegisterCmdResp", BioContextStrings.decode(""),
                    AuthenticatorState.decode("") + ex.getMessage());
            OnePassLogger.e("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
            OnePassLogger.d("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
            throw new TlvException(BioContextStrings.decode(""));
        }
    }

    /**
     * Allocates exactly computeLength bytes and writes at the same offsets parse reads. The
     * certificate size counted through getEncodedLength must equal what encode returns. A mismatch
     * fails the final pos check unless an index error, rethrown as TlvException, comes first.
     */
    public byte[] toBytes() throws TlvException {
        OnePassLogger.d("RegisterCmdResp", AuthenticatorState.decode(""), BioContextStrings.decode(""));
        try {
            short totalLen = computeLength();
            byte[] buf = new byte[totalLen];

            // Header (tag + length)
            ByteReader.writeTag((short) 13826, buf, 0);
            // The outer length leaves out its own 4-byte header, matching the check in parse.
            ByteReader.writeLength((short) (totalLen - 4), buf, 2);

            // Status
            ByteReader.writeTag((short) 10248, buf, 4);
            ByteReader.writeLength((short) 2, buf, 6);
            ByteReader.writeStatus(this.status.shortValue(), buf, 8);

            // Same early exit as computeLength, so the 10-byte buffer is already full.
            if (this.status.shortValue() != 0) {
                OnePassLogger.w("RegisterCmdResp", AuthenticatorState.decode(""),
                        BioContextStrings.decode("") + this.status);
                OnePassLogger.d("RegisterCmdResp", AuthenticatorState.decode(""), BioContextStrings.decode(""));
                return buf;
            }

            // Certificate (re-encode)
            byte[] certBytes = this.certificate.encode();
            // On this path the certificate TLV starts at offset 10, right after the status value.
            ByteReader.writeTag((short) 10255, buf, 10);
            ByteReader.writeLength((short) certBytes.length, buf, 12);
            ByteReader.writeBytes(certBytes, buf, 14);
            // Equals 14 + certBytes.length, the offset just past the certificate value.
            int pos = 10 + (certBytes.length + 4);

            // Extra data
            if (this.extraData != null) {
                ByteReader.writeTag((short) 10241, buf, pos);
                ByteReader.writeLength((short) this.extraData.length, buf, pos + 2);
                ByteReader.writeBytes(this.extraData, buf, pos + 4);
                pos += this.extraData.length + 4;
            }

            // Catches an encoding whose length differs from the getEncodedLength used in
            // computeLength.
            if (pos != totalLen) {
                OnePassLogger.e("RegisterCmdResp", AuthenticatorState.decode(""), BioContextStrings.decode(""));
                OnePassLogger.d("RegisterCmdResp", AuthenticatorState.decode(""), BioContextStrings.decode(""));
                throw new TlvException(AuthenticatorState.decode(""));
            }
            return buf;
        } catch (IndexOutOfBoundsException ex) {
            OnePassLogger.e("RegisterCmdResp", BioContextStrings.decode(""),
                    AuthenticatorState.decode("") + ex.getMessage());
            OnePassLogger.e("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
            OnePassLogger.d("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
            throw new TlvException(BioContextStrings.decode(""));
        }
    }

    public byte[] getExtraData() {
        return this.extraData;
    }

    public KeyRegistrationRecord getCertificate() {
        return this.certificate;
    }

    public byte[] getRawCertificate() {
        return this.rawCertificate;
    }

    public Short getStatus() {
        return this.status;
    }

    public void setExtraData(byte[] v) {
        this.extraData = v;
    }

    public void setCertificate(KeyRegistrationRecord v) {
        this.certificate = v;
    }

    public void setRawCertificate(byte[] v) {
        this.rawCertificate = v;
    }

    public void setStatus(Short v) {
        this.status = v;
    }

    @Override
    public String toString() {
        // Arrays.toString renders a null array as "null", so this works before the fields are
        // filled.
        return AuthenticatorState.decode("") + this.status + BioContextStrings.decode("") + this.certificate + AuthenticatorState.decode("") + Arrays.toString(this.extraData) + BioContextStrings.decode("") + Arrays.toString(this.rawCertificate) + AuthenticatorState.decode("");
    }


    /**
     * Compares status, then certificate, then extra data, and returns false at the first
     * difference; rawCertificate is not compared. A null certificate matches only another null. A
     * non-null one defers to KeyRegistrationRecord.matches, which receives the other certificate
     * even if it is null. Status and extra data go through FIDODebug.isEqual.
     */
    public boolean matches(RegisterCmdResp other) {
        OnePassLogger.d("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
        if (other == null) {
            OnePassLogger.w("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
            OnePassLogger.d("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
            return false;
        }
        if (!FIDODebug.isEqual(this.status, other.getStatus())) {
            OnePassLogger.w("RegisterCmdResp", BioContextStrings.decode(""),
                    AuthenticatorState.decode("") + this.status);
            OnePassLogger.d("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
            return false;
        }
        if (this.certificate == null) {
            if (other.getCertificate() != null) {
                OnePassLogger.w("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
                OnePassLogger.d("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
                return false;
            }
        } else if (!this.certificate.matches(other.getCertificate())) {
            OnePassLogger.w("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
            OnePassLogger.d("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
            return false;
        }
        if (!FIDODebug.isEqual(this.extraData, other.getExtraData())) {
            OnePassLogger.w("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
            OnePassLogger.d("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
            return false;
        }
        OnePassLogger.d("RegisterCmdResp", BioContextStrings.decode(""), AuthenticatorState.decode(""));
        return true;
    }

    private static final String TAG = "RegisterCmdResp";

    // Walks backwards, XOR-ing characters alternately with 0x58 and 6.
    public static String decodeLabel(String label) {
        // The pairing is anchored at the end: the last character always gets 0x58 and the one
        // before it 6. So index 0 gets 0x58 for odd lengths and 6 for even ones; for length 3,
        // indexes 2, 1, 0 get 0x58, 6, 0x58. Empty input skips the loop and returns an empty
        // string.
        int len = label.length();
        char[] out = new char[len];
        int i = len - 1;
        while (i >= 0) {
            char left = label.charAt(i);
            int j = i - 1;
            out[i] = (char) (left ^ 0x58);
            // Breaks only when the 0x58 step has just handled index 0, which happens for odd
            // lengths.
            if (j < 0) {
                break;
            }
            i = j - 1;
            out[j] = (char) (label.charAt(j) ^ 6);
        }
        return new String(out);
    }

    /**
     * Gives the same result as decodeLabel for every input.
     */
    public static String decodeString(String s) { return decodeLabel(s); }
}
