/*
 * Holds a four-field command and converts it to and from a nested tag-length-value byte layout.
 * The layout is an outer tag 13316 with a two-byte length wrapping, in fixed order, a one-byte
 * user-index entry (tag 10253), an optional app-data entry (tag 10244), a key-handle entry (tag
 * 11785) and a signature entry (tag 10245). parse walks the bytes with a running offset and fills
 * a fresh instance through its setters. serialize goes the other way: it calls computeLength,
 * which first calls validate, to size the array, then writes at computed offsets. Malformed input
 * or index overruns in either direction surface as TlvException.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.ByteReader;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.LocalFailCountContext;

import java.util.Arrays;

public class DeregisterCommand {
    private static final String TAG = "DeregisterCmd";

    /**
     * Optional: when null, both computeLength and serialize leave the app-data entry out, while an
     * empty array still costs a four-byte header with no value.
     */
    private byte[] appData;
    /**
     * Boxed so that null can mark an unset index; validate rejects null before serialize unboxes
     * it into a single byte.
     */
    private Byte userIndex;
    private byte[] keyHandle;
    private byte[] signature;

    /**
     * Tags are checked strictly in order and any tag out of place throws, except the app-data
     * entry, which is read only when its tag appears right after the user index.
     */
    public static DeregisterCommand parse(byte[] data) throws TlvException {
        OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble(""));
        try {
            DeregisterCommand cmd = new DeregisterCommand();
            // Rejects null up front rather than letting the first readShort fail on it.
            if (data == null) {
                OnePassLogger.e(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble(""));
                OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble(""));
                throw new TlvException();
            }

            int offset = 0;
            int len;

            if (ByteReader.readShort(data, offset) != 13316) {
                OnePassLogger.e(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble(""));
                OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble(""));
                throw new TlvException(UserNameKeyHandle.unscramble(""));
            }
            // Short.SIZE / 8 is 2, the width of every tag and every length field in this layout.
            offset += (Short.SIZE / 8);
            len = ByteReader.readLength(data, offset);
            offset += (Short.SIZE / 8);
            // The outer length counts only the bytes after the four-byte header, so a 20-byte
            // array must declare 16; a mismatch fails here before any inner entry is read.
            if (len + 4 != data.length) {
                OnePassLogger.e(TAG, LocalFailCountContext.unscramble(""), UserNameKeyHandle.unscramble(""));
                OnePassLogger.d(TAG, LocalFailCountContext.unscramble(""), UserNameKeyHandle.unscramble(""));
                throw new TlvException(LocalFailCountContext.unscramble(""));
            }

            if (ByteReader.readShort(data, offset) != 10253) {
                OnePassLogger.e(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble(""));
                OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble(""));
                throw new TlvException(UserNameKeyHandle.unscramble(""));
            }
            offset += (Short.SIZE / 8);
            len = ByteReader.readShort(data, offset);
            offset += (Short.SIZE / 8);
            // The user index value must be exactly one byte, so it always sits at offset 8 and the
            // next entry starts at offset 9.
            if (len != 1) {
                OnePassLogger.e(TAG, LocalFailCountContext.unscramble(""), UserNameKeyHandle.unscramble(""));
                OnePassLogger.d(TAG, LocalFailCountContext.unscramble(""), UserNameKeyHandle.unscramble(""));
                throw new TlvException(LocalFailCountContext.unscramble(""));
            }

            cmd.setUserIndex(Byte.valueOf(data[offset]));
            offset += len;

            // optional TLV
            if (ByteReader.readShort(data, offset) == 10244) {
                // Reached only on tag 10244; for any other tag the offset is left where it was, so
                // the same two bytes are tested next as the key-handle tag.
                offset += (Short.SIZE / 8);
                len = ByteReader.readShort(data, offset);
                offset += (Short.SIZE / 8);
                cmd.setAppData(ByteReader.readBytes(data, offset, len));
                offset += len;
            }

            if (ByteReader.readShort(data, offset) != 11785) {
                OnePassLogger.e(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble(""));
                OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble(""));
                throw new TlvException(UserNameKeyHandle.unscramble(""));
            }
            offset += (Short.SIZE / 8);
            len = ByteReader.readShort(data, offset);
            offset += (Short.SIZE / 8);
            // The key-handle length is taken as declared; if it runs past the array end, the read
            // lands in the IndexOutOfBoundsException handler below.
            cmd.setKeyHandle(ByteReader.readBytes(data, offset, len));
            offset += len;

            if (ByteReader.readShort(data, offset) != 10245) {
                OnePassLogger.e(TAG, LocalFailCountContext.unscramble(""), UserNameKeyHandle.unscramble(""));
                OnePassLogger.d(TAG, LocalFailCountContext.unscramble(""), UserNameKeyHandle.unscramble(""));
                throw new TlvException();
            }
            offset += (Short.SIZE / 8);
            len = ByteReader.readShort(data, offset);
            offset += (Short.SIZE / 8);
            cmd.setSignature(ByteReader.readBytes(data, offset, len));
            offset += len;
            // After the signature the offset must land exactly on the array end, so extra bytes
            // after the signature are rejected even when the outer length agreed with the array
            // size.
            if (offset != data.length) {
                OnePassLogger.e(TAG, LocalFailCountContext.unscramble(""), UserNameKeyHandle.unscramble(""));
                OnePassLogger.d(TAG, LocalFailCountContext.unscramble(""), UserNameKeyHandle.unscramble(""));
                throw new TlvException(LocalFailCountContext.unscramble(""));
            }

            OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble(""));
            return cmd;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble("") + e.getMessage());
            OnePassLogger.e(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble(""));
            OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble(""));
            throw new TlvException(UserNameKeyHandle.unscramble(""));
        }
    }

    /**
     * Returns the full encoded size including the outer header. validate runs first, so keyHandle
     * and signature are known non-null below. Example: with 3 bytes of app data, a 32-byte key
     * handle and a 64-byte signature, the result is 9 + 7 + 36 + 68 = 120.
     */
    short computeLength() throws TlvException {
        OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble(""));
        try {
            validate();
        } catch (TlvException e) {
            OnePassLogger.e(TAG, UserNameKeyHandle.unscramble(""),
                    new StringBuilder()
                    .insert(0, LocalFailCountContext.unscramble(""))
                    .append(e.getMessage()).toString());
            OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble(""));
            // Rethrows the same exception from validate after logging, so serialize sees the
            // original message.
            throw e;
        }

        short len = 4 + 5; // tag, length(2 + 2) + index TLV(2 + 2 + 1). value가 1 바이트 이므로 고정값.
        if (appData != null) {
            len += (4 + appData.length); // tag, length, value
        }
        len += (4 + keyHandle.length); // tag, length, value
        len += (4 + signature.length); // tag, length, value
        OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble(""));
        return len;
    }

    /**
     * Checks only the three required fields; appData may be null. It never returns false, because
     * each failure throws instead.
     */
    boolean validate() throws TlvException {
        OnePassLogger.d(TAG, LocalFailCountContext.unscramble(""), UserNameKeyHandle.unscramble(""));
        if (userIndex == null) {
            OnePassLogger.e(TAG, LocalFailCountContext.unscramble(""), UserNameKeyHandle.unscramble(""));
            OnePassLogger.d(TAG, LocalFailCountContext.unscramble(""), UserNameKeyHandle.unscramble(""));
            throw new TlvException(LocalFailCountContext.unscramble(""));
        }
        if (keyHandle == null) {
            OnePassLogger.e(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble(""));
            OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble(""));
            throw new TlvException(UserNameKeyHandle.unscramble(""));
        }
        if (signature == null) {
            OnePassLogger.e(TAG, LocalFailCountContext.unscramble(""), UserNameKeyHandle.unscramble(""));
            OnePassLogger.d(TAG, LocalFailCountContext.unscramble(""), UserNameKeyHandle.unscramble(""));
            throw new TlvException(LocalFailCountContext.unscramble(""));
        }
        OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble(""));
        return true;
    }

    /**
     * Sizes the buffer from computeLength and fills it front to back; parse of the result reads
     * the same fields back in the same order.
     */
    public byte[] serialize() throws TlvException {
        OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble(""));
        try {
            short length = computeLength();
            byte[] data = new byte[length];
            ByteReader.writeTag((short) 13316, data, 0);
            // The outer length excludes its own four-byte header, mirroring the len + 4 check in
            // parse; with the 120-byte example this writes 116.
            ByteReader.writeLength((short) (length - 4), data, 2);
            ByteReader.writeTag((short) 10253, data, 4);
            ByteReader.writeLength((short) 1, data, 6);
            // Unboxing is safe here because computeLength already ran validate, which rejects a
            // null userIndex.
            data[8] = userIndex;
            int offset = 9;
            if (appData != null) {
                // App data can be written at fixed offsets because it always follows the 9-byte
                // prefix of outer header plus user-index entry.
                ByteReader.writeTag((short) 10244, data, 9);
                ByteReader.writeLength((short) appData.length, data, 11);
                ByteReader.writeBytes(appData, data, 13);
                // Moves offset to where the key handle begins, 13 + appData.length; without app
                // data it stays at 9.
                offset = 9 + (appData.length + 4);
            }
            ByteReader.writeTag((short) 11785, data, offset);
            ByteReader.writeLength((short) keyHandle.length, data, offset + 2);
            ByteReader.writeBytes(keyHandle, data, offset + 4);
            offset += (keyHandle.length + 4);
            ByteReader.writeTag((short) 10245, data, offset);
            ByteReader.writeLength((short) signature.length, data, offset + 2);
            ByteReader.writeBytes(signature, data, offset + 4);
            // Cross-checks that the last byte written lands on the length computeLength returned,
            // so any drift between the two methods throws instead of returning a partly filled
            // array.
            if (offset + (signature.length + 4) != length) {
                OnePassLogger.e(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble(""));
                OnePassLogger.d(TAG, UserNameKeyHandle.unscramble(""), LocalFailCountContext.unscramble(""));
                throw new TlvException(UserNameKeyHandle.unscramble(""));
            }
            OnePassLogger.d(TAG, LocalFailCountContext.unscramble(""), UserNameKeyHandle.unscramble(""));
            return data;
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(TAG, LocalFailCountContext.unscramble(""), UserNameKeyHandle.unscramble("") + e.getMessage());
            OnePassLogger.e(TAG, LocalFailCountContext.unscramble(""), UserNameKeyHandle.unscramble(""));
            OnePassLogger.d(TAG, LocalFailCountContext.unscramble(""), UserNameKeyHandle.unscramble(""));
            throw new TlvException(LocalFailCountContext.unscramble(""));
        }
    }

    /**
     * Returns the stored array itself, so changes the caller makes show up in a later serialize.
     */
    public byte[] getAppData() {
        return this.appData;
    }

    public Byte getUserIndex() {
        return this.userIndex;
    }

    public byte[] getKeyHandle() {
        return this.keyHandle;
    }

    public byte[] getSignature() {
        return this.signature;
    }

    /**
     * Stores the reference as given; passing null here drops the optional app-data entry from
     * serialize.
     */
    public void setAppData(byte[] _appData) {
        this.appData = _appData;
    }

    public void setUserIndex(Byte _userIndex) {
        this.userIndex = _userIndex;
    }

    public void setKeyHandle(byte[] _keyHandle) {
        this.keyHandle = _keyHandle;
    }

    public void setSignature(byte[] _signature) {
        this.signature = _signature;
    }


    @Override
    public String toString() {
        // Arrays.toString prints an absent array as "null", and a null userIndex also appends as
        // "null", so an incomplete command can still be printed.
        StringBuilder sb = new StringBuilder();
        sb.append(LocalFailCountContext.unscramble(""));
        sb.append(userIndex);
        sb.append(UserNameKeyHandle.unscramble(""));
        sb.append(Arrays.toString(appData));
        sb.append(LocalFailCountContext.unscramble(""));
        sb.append(Arrays.toString(keyHandle));
        sb.append(UserNameKeyHandle.unscramble(""));
        sb.append(Arrays.toString(signature));
        sb.append(LocalFailCountContext.unscramble(""));
        return sb.toString();
    }
}
