/*
 * Converts a signing command response between a byte array and an object holding a status code
 * plus either an array of UserNameKeyHandle entries or one AuthenticatorRecord. parse checks the
 * outer tag and length, then the version block and its status, then reads one of the two payload
 * kinds. toBytes rebuilds the same layout from the fields, using computeLength (which first runs
 * validate) to size the buffer. A non-zero status short-circuits both directions, so such a
 * response carries only the first ten bytes. isCompatibleWith compares two instances field by
 * field, and the methods log through OnePassLogger with labels produced by decodeString or the SDK
 * helper.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.uaf.util.FIDODebug;
import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.tlv.AuthenticatorRecord;
import com.priretec.fido.tlv.TlvParser;
import com.priretec.fido.uaf.util.ByteReader;
import com.priretec.fido.uaf.util.ByteHelper;
import com.priretec.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.dalleria.common.logger.OnePassLogger;

import java.util.ArrayList;
import java.util.Arrays;

public class SignCmdResponse {

    private static final String TAG = "SignCmdResp";
    /**
     * Set when the payload is a run of key handle entries; parse leaves it null for the tail form
     * or a non-zero status.
     */
    private UserNameKeyHandle[] entries;
    /**
     * Value bytes of the tail block as received; only parse fills it, and toBytes never reads it.
     */
    private byte[] rawPayload;
    /**
     * Boxed so that null can mean never set; validate rejects null, and getStatus unboxes it, so
     * calling getStatus before a status is set throws NullPointerException.
     */
    private Short status;
    /**
     * Parsed form of the tail block value; serializeWithData turns it back into bytes on output.
     */
    private AuthenticatorRecord tail;

    // Layout: response tag and length, then a version block holding the status code,
    // followed by either a run of key handle entries or a single tail block.
    public static SignCmdResponse parse(byte[] bytes) throws TlvException {
        OnePassLogger.d(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
        // Reads past the end of a truncated array surface as IndexOutOfBoundsException, and the
        // catch below turns them into TlvException, so callers only see TlvException.
        try {
            SignCmdResponse signCmdResponse = new SignCmdResponse();
            if (bytes == null) {
                OnePassLogger.e(TAG, decodeString(""),
                        ASMAccessDlgSDKHelper.decode(""));
                OnePassLogger.d(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
                throw new TlvException();
            } else if (ByteReader.readTag(bytes, 0) != 13827) {
                OnePassLogger.e(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
                OnePassLogger.d(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
                throw new TlvException(decodeString(""));
            } else if (4 + ByteReader.readLength(bytes, 2) != bytes.length) {
                OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.decode(""),
                        decodeString(""));
                OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.decode(""), decodeString(""));
                throw new TlvException(ASMAccessDlgSDKHelper.decode(""));
            } else if (ByteReader.readTag(bytes, 4) != 10248) {
                OnePassLogger.e(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
                OnePassLogger.d(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
                throw new TlvException(decodeString(""));
            } else {
                short version = ByteReader.readLength(bytes, 6);
                if (version != 2) {
                    OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.decode(""), decodeString(""));
                    OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.decode(""), decodeString(""));
                    throw new TlvException(ASMAccessDlgSDKHelper.decode(""));
                }
                short statusCode = ByteReader.readStatus(bytes, 8);
                signCmdResponse.setStatus(statusCode);
                // A non-zero status ends parsing at once with entries, tail and rawPayload left
                // null; trailing bytes are neither read nor checked.
                if (statusCode != 0) {
                    OnePassLogger.w(TAG, decodeString(""),
                            new StringBuilder()
                            .insert(0, ASMAccessDlgSDKHelper.decode("")).append(statusCode)
                            .toString());
                    OnePassLogger.d(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
                    return signCmdResponse;
                }
                byte[] payload;
                // Evaluates to 10 because version is known to be 2 here: four outer header bytes,
                // four block header bytes and two status bytes.
                int offset = ((version + 4) + 4);
                short payloadTag = ByteReader.readTag(bytes, offset);
                if (payloadTag == 14338) {
                    ArrayList arrayList = new ArrayList();
                    // Each entry is sliced whole, tag and length included, so fromBytes sees its
                    // own header; an entry whose length field is 20 spans 24 bytes and moves
                    // offset from 10 to 34.
                    do {
                        short entryLength = ByteReader.readLength(bytes, offset + 2);
                        int entrySize = entryLength + 4;
                        arrayList.add(UserNameKeyHandle.fromBytes(ByteHelper.slice(bytes, offset, entrySize)));
                        offset += entrySize;
                        // Stops cleanly at the end of the array; without this check readTag would
                        // read past the end and the catch would reject a valid response.
                        if (offset == bytes.length) {
                            break;
                        }
                    } while (ByteReader.readTag(bytes, offset) == 14338);
                    signCmdResponse.setEntries((UserNameKeyHandle[]) arrayList.toArray(new UserNameKeyHandle[0]));
                } else if (payloadTag == 10255) {
                    // Only the value bytes are kept, so rawPayload excludes the four-byte header;
                    // with a value length of 2 read at offset 12, payload covers bytes 14 and 15
                    // and offset ends at 16.
                    payload = ByteHelper.slice(bytes, offset + 4, ByteReader.readLength(bytes, offset + 2));
                    signCmdResponse.setTail(new TlvParser().parse(payload));
                    signCmdResponse.setRawPayload(payload);
                    offset += (payload.length + 4);
                } else {
                    OnePassLogger.e(TAG, decodeString(""),
                            ASMAccessDlgSDKHelper.decode(""));
                    OnePassLogger.d(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
                    throw new TlvException(decodeString(""));
                }
                // Either branch must consume the whole array; anything left after the payload is
                // treated as malformed.
                if (offset != bytes.length) {
                    OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.decode(""),
                            decodeString(""));
                    OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.decode(""), decodeString(""));
                    throw new TlvException(ASMAccessDlgSDKHelper.decode(""));
                }
                OnePassLogger.d(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
                return signCmdResponse;
            }
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, decodeString(""),
                    new StringBuilder()
                    .insert(0,
                    ASMAccessDlgSDKHelper.decode("")).append(e.getMessage()).toString());
            OnePassLogger.e(TAG, decodeString(""),
                    ASMAccessDlgSDKHelper.decode(""));
            OnePassLogger.d(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
            throw new TlvException(decodeString(""));
        }
    }

    /**
     * Returns the full encoded size including the outer four-byte header, which toBytes subtracts
     * when writing the outer length. It starts at 10 for the outer header plus the version block
     * and adds each entry's size() or the tail's getLength() plus four. Sums are cast to short, so
     * totals above 32767 wrap to negative values.
     */
    private short computeLength() throws TlvException {
        OnePassLogger.d(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
        try {
            validate();
        } catch (TlvException e) {
            OnePassLogger.e(TAG, decodeString(""),
                    new StringBuilder()
                    .insert(0,
                    ASMAccessDlgSDKHelper.decode("")).append(e.getMessage()).toString());
            OnePassLogger.d(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
            throw e;
        }
        short s = (short) (6 + 4);
        // A non-zero status means only the first ten bytes are encoded, matching what parse
        // accepts.
        if (this.status.shortValue() != (short) 0) {
            OnePassLogger.w(TAG, decodeString(""),
                    new StringBuilder()
                    .insert(0,
                    ASMAccessDlgSDKHelper.decode("")).append(this.status).toString());
            OnePassLogger.d(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
            return s;
        }
        int i;
        if (this.entries != null) {
            i = 0;
            while (i < this.entries.length) {
                s = (short) (s + this.entries[i].size());
                i++;
            }
        } else {
            // Reached only with tail set, since validate has already required exactly one of
            // entries and tail.
            s = (short) (s + (this.tail.getLength() + 4));
        }
        OnePassLogger.d(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
        return s;
    }

    /**
     * Returns true or throws, never false. A non-zero status is accepted whatever the payload
     * fields hold; a zero status needs exactly one of entries and tail to be non-null.
     */
    boolean validate() throws TlvException {
        OnePassLogger.d(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
        if (this.status == null) {
            OnePassLogger.e(TAG, decodeString(""),
                    ASMAccessDlgSDKHelper.decode(""));
            OnePassLogger.d(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
            throw new TlvException(decodeString(""));
        } else if (this.status.shortValue() != (short) 0) {
            OnePassLogger.w(TAG, ASMAccessDlgSDKHelper.decode(""),
                    new StringBuilder().insert(0,
                    decodeString("")).append(this.status).toString());
            OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.decode(""), decodeString(""));
            return true;
        } else if (this.entries != null && this.tail != null) {
            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.decode(""),
                    decodeString(""));
            OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.decode(""), decodeString(""));
            throw new TlvException(ASMAccessDlgSDKHelper.decode(""));
        } else if (this.entries == null && this.tail == null) {
            OnePassLogger.e(TAG, decodeString(""),
                    ASMAccessDlgSDKHelper.decode(""));
            OnePassLogger.d(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
            throw new TlvException(decodeString(""));
        } else {
            OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.decode(""), decodeString(""));
            return true;
        }
    }

    /**
     * Writes the layout parse reads: outer tag 13827 and length, the version block with tag 10248,
     * length 2 and the status, then the payload.
     */
    public byte[] toBytes() throws TlvException {
        OnePassLogger.d(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
        try {
            // Must come first: it runs validate, so a null status throws here before status is
            // unboxed below, and it gives the array size.
            short totalLength = computeLength();
            byte[] result = new byte[totalLength];
            ByteReader.writeTag((short) 13827, result, 0);
            ByteReader.writeLength((short) (totalLength - 4), result, 2);
            ByteReader.writeTag((short) 10248, result, 4);
            ByteReader.writeLength((short) 2, result, 6);
            ByteReader.writeStatus(this.status, result, 8);
            // Unboxes status for the comparison; a non-zero status returns the ten-byte array with
            // no payload.
            if (this.status != (short) 0) {
                OnePassLogger.w(TAG, decodeString(""), new StringBuilder().insert(0, ASMAccessDlgSDKHelper.decode("")).append(this.status).toString());
                OnePassLogger.d(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
                return result;
            }
            int offset = 10;
            if (this.entries != null) {
                int index = 0;
                while (index < this.entries.length) {
                    // Each entry's bytes carry their own tag and length, so entries are copied
                    // back to back with no extra framing.
                    byte[] entryBytes = this.entries[index].toBytes();
                    ByteReader.writeBytes(entryBytes, result, offset);
                    index++;
                    offset += entryBytes.length;
                }
            } else {
                byte[] tailBytes = this.tail.serializeWithData();
                // Unlike entries, the tail gets its tag 10255 and two-byte length written here,
                // around the serialized bytes that start at offset 14.
                ByteReader.writeTag((short) 10255, result, 10);
                ByteReader.writeLength((short) tailBytes.length, result, 12);
                ByteReader.writeBytes(tailBytes, result, 14);
                offset = 10 + (tailBytes.length + 4);
            }
            // Catches any disagreement between the size computeLength predicted and the number of
            // bytes actually written.
            if (offset != totalLength) {
                OnePassLogger.e(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
                OnePassLogger.d(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
                throw new TlvException(decodeString(""));
            }
            OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.decode(""), decodeString(""));
            return result;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.decode(""),
                    new StringBuilder()
                    .insert(0,
                    decodeString(""))
                    .append(e.getMessage()).toString());
            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.decode(""), decodeString(""));
            OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.decode(""), decodeString(""));
            throw new TlvException(ASMAccessDlgSDKHelper.decode(""));
        }
    }

    /**
     * Status must match first. Then, if this instance has entries, the entry arrays are compared
     * with FIDODebug.isEqual; otherwise the tails are compared with matches. Which field gets
     * compared depends only on this instance, and a null argument returns false.
     */
    public boolean isCompatibleWith(SignCmdResponse signCmdResponse) {
        OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.decode(""), decodeString(""));
        if (signCmdResponse == null) {
            OnePassLogger.w(TAG, ASMAccessDlgSDKHelper.decode(""),
                    decodeString(""));
            OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.decode(""), decodeString(""));
            return false;
        } else if (!FIDODebug.isEqual(this.status, Short.valueOf(signCmdResponse.getStatus()))) {
            OnePassLogger.w(TAG, ASMAccessDlgSDKHelper.decode(""), decodeString(""));
            OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.decode(""), decodeString(""));
            return false;
        } else if (this.entries != null) {
            if (!FIDODebug.isEqual(this.entries, signCmdResponse.getEntries())) {
                OnePassLogger.w(TAG, ASMAccessDlgSDKHelper.decode(""),
                        decodeString(""));
                OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.decode(""), decodeString(""));
                return false;
            }
        } else if (!this.tail.matches(signCmdResponse.getTail())) {
            OnePassLogger.w(TAG, ASMAccessDlgSDKHelper.decode(""),
                    decodeString(""));
            OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.decode(""), decodeString(""));
            return false;
        }
        OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.decode(""), decodeString(""));
        return true;
    }

    public AuthenticatorRecord getTail() {
        return this.tail;
    }

    public byte[] getRawPayload() {
        return this.rawPayload;
    }

    public short getStatus() {
        return this.status;
    }

    /**
     * Computes a size by a different rule than computeLength. It is 2 with no payload; with
     * entries it is 6 plus each user name and key handle length with two extra bytes for each; a
     * set tail adds its serialized length plus four. Example: one entry with a 5-byte user name
     * and a 32-byte key handle gives 6 + 7 + 34 = 47.
     */
    public short getTotalLength() {
        OnePassLogger.d(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
        int length = 2;
        if (this.entries != null) {
            length = 6;
            int i = 0;
            while (i < this.entries.length) {
                length += this.entries[i].getUserName().length + 2;
                length += this.entries[i].getKeyHandle().length + 2;
                i++;
            }
        }
        if (this.tail != null) {
            byte[] tailBytes;
            try {
                tailBytes = this.tail.serializeWithData();
            } catch (TlvException e) {
                OnePassLogger.e(TAG, decodeString(""),
                        new StringBuilder()
                        .insert(0,
                        ASMAccessDlgSDKHelper.decode("")).append(e.getMessage()).toString());
                OnePassLogger.d(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
                // A tail that cannot be serialized makes the method return 0 rather than throw.
                return 0;
            }
            length += tailBytes.length + 4;
        }
        OnePassLogger.d(TAG, decodeString(""), ASMAccessDlgSDKHelper.decode(""));
        return (short) length;
    }

    public UserNameKeyHandle[] getEntries() {
        return this.entries;
    }

    public void setTail(AuthenticatorRecord authenticatorRecord) {
        this.tail = authenticatorRecord;
    }

    /**
     * Package-private, so only code in this package such as parse fills the raw tail bytes.
     */
    void setRawPayload(byte[] payload) {
        this.rawPayload = payload;
    }

    public void setStatus(short s) {
        this.status = s;
    }

    public void setEntries(UserNameKeyHandle[] userNameKeyHandles) {
        this.entries = userNameKeyHandles;
    }

    /**
     * Joins status, entries, tail and raw payload with labels from the two decoders;
     * Arrays.toString prints null for unset arrays.
     */
    @Override
    public String toString() {
        return new StringBuilder().insert(0, ASMAccessDlgSDKHelper.decode(""))
                .append(this.status).append(decodeString(""))
                .append(Arrays.toString(this.entries)).append(ASMAccessDlgSDKHelper.decode(""))
                .append(this.tail).append(decodeString(""))
                .append(Arrays.toString(this.rawPayload)).append(ASMAccessDlgSDKHelper.decode("")).toString();
    }

    // Undoes the alternating XOR (0x22 / 0x7A, from the end backwards) used on this class's strings.
    public static String decodeString(String encoded) {
        // Works in pairs from the last character backwards, so the key depends on distance from
        // the end: for a three-character input, indices 2 and 0 use 0x22 and index 1 uses 0x7A.
        char[] result = new char[encoded.length()];
        int i = result.length - 1;
        while (i >= 0) {
            result[i] = (char) (encoded.charAt(i) ^ 0x22);
            // Handles odd lengths: once index 0 has been written with 0x22 there is no partner
            // before it, so the method returns early.
            if (i - 1 < 0) {
                return new String(result);
            }
            result[i - 1] = (char) (encoded.charAt(i - 1) ^ 0x7A);
            i = i - 1 - 1;
        }
        return new String(result);
    }

    /**
     * Alias that delegates to decodeString with identical results.
     */
    public static String unscrambleString(String s) { return decodeString(s); }
}
