/*
 * Reads and writes a fixed nine-byte TLV message that carries one mode byte: an outer command tag
 * and length wrap a single inner mode tag, length and value. parse walks the input with a running
 * offset and checks each tag and length against the constants, throwing TlvException on any
 * mismatch, trailing byte or overrun. toBytes goes the other way. It first calls encodedLength,
 * which runs validate, so a null mode fails before a buffer is allocated. It then writes the same
 * fields at the same offsets. The mode is the only state; parse or setMode sets it, and toBytes,
 * getMode and toString read it.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.ByteReader;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.store.SdCardReadWriter;
import com.dalleria.oms.auth.util.ByteArrayLabels;

/**
 * 설정 열기 명령(OpenSettingsCmd)의 TLV 인코딩/디코딩.
 */
public class OpenSettingsCmd {

    private static final String TAG = "OpenSettingsCmd";

    /**
     * Outer tag; parse requires it in the first two bytes and toBytes writes it there.
     */
    private static final short COMMAND_TAG = (short) 0x3406;

    /**
     * Inner tag that must follow the outer tag and length, starting at offset 4.
     */
    private static final short MODE_TAG = (short) 0x280D;

    /**
     * The mode value is exactly one byte, and parse rejects any other inner length.
     */
    private static final short MODE_LENGTH = (short) 1;

    /**
     * Boxed so that an unset mode stays null, which validate reports as an error.
     */
    private Byte mode;

    /*
     * 인스턴스를 생성하고 TLV에서 읽어서 필드를 세팅한다.
     *
     * @parms bytes TLV byte array
     * @return OpenSettingsCmd 인스턴스
     * @throws TlvException
     */
    public static OpenSettingsCmd parse(byte bytes[]) throws TlvException {
        OnePassLogger.d(TAG, ByteArrayLabels.decode(""), SdCardReadWriter.decode(""));
        try {
            // The offset advances two bytes for each tag and each length, so the inner tag starts
            // at 4, its length at 6 and the mode byte at 8.
            int offset = 0;

            OpenSettingsCmd result = new OpenSettingsCmd();

            // A null array is rejected before any read is attempted.
            if (bytes == null) {
                OnePassLogger.e(TAG, ByteArrayLabels.decode(""), SdCardReadWriter.decode(""));
                OnePassLogger.d(TAG, ByteArrayLabels.decode(""), SdCardReadWriter.decode(""));
                throw new TlvException();
            }

            short type = ByteReader.readShort(bytes, offset);
            offset += 2;
            if (type != COMMAND_TAG) {
                OnePassLogger.e(TAG, ByteArrayLabels.decode(""),
                        SdCardReadWriter.decode(""));
                OnePassLogger.d(TAG, ByteArrayLabels.decode(""), SdCardReadWriter.decode(""));
                throw new TlvException(ByteArrayLabels.decode(""));
            }

            // The outer length must cover exactly the rest of the array: for a 9-byte input it
            // must be 5, because 4 bytes are already consumed.
            int length = ByteReader.readLength(bytes, offset);
            offset += 2;
            if (length + offset != bytes.length) {

                OnePassLogger.e(TAG, SdCardReadWriter.decode(""), ByteArrayLabels.decode(""));
                OnePassLogger.d(TAG, SdCardReadWriter.decode(""), ByteArrayLabels.decode(""));

                throw new TlvException(SdCardReadWriter.decode(""));
            }

            type = ByteReader.readShort(bytes, offset);
            offset += 2;
            if (type != MODE_TAG) {
                OnePassLogger.e(TAG, ByteArrayLabels.decode(""),
                        SdCardReadWriter.decode(""));
                OnePassLogger.d(TAG, ByteArrayLabels.decode(""), SdCardReadWriter.decode(""));

                throw new TlvException(ByteArrayLabels.decode(""));
            }

            // The inner length is read with readShort rather than readLength, and only the value 1
            // passes.
            length = ByteReader.readShort(bytes, offset);
            offset += 2;
            if (length != MODE_LENGTH) {
                OnePassLogger.e(TAG, SdCardReadWriter.decode(""), ByteArrayLabels.decode(""));
                OnePassLogger.d(TAG, SdCardReadWriter.decode(""), ByteArrayLabels.decode(""));

                throw new TlvException(SdCardReadWriter.decode(""));
            }
            // If the outer length was below 5, the array ends before this index; an outer length
            // of 4 gives an 8-byte array, so index 8 throws and the catch below turns that into
            // TlvException.
            result.setMode(Byte.valueOf(bytes[offset]));
            offset += length;

            // The earlier check tied the array length to the outer length, so this rejects any
            // outer length other than 5, such as extra bytes after the mode value.
            if (offset != bytes.length) {
                OnePassLogger.e(TAG, ByteArrayLabels.decode(""), SdCardReadWriter.decode(""));
                OnePassLogger.d(TAG, ByteArrayLabels.decode(""), SdCardReadWriter.decode(""));
                throw new TlvException(ByteArrayLabels.decode(""));
            }

            OnePassLogger.d(TAG, SdCardReadWriter.decode(""), ByteArrayLabels.decode(""));
            return result;
        } catch (IndexOutOfBoundsException ex) {
            // Any read that runs past the end of a short array lands here and is rethrown as
            // TlvException, so callers see one exception type for malformed input.
            OnePassLogger.e(TAG, SdCardReadWriter.decode(""),
                    ByteArrayLabels.decode("") + ex.getMessage());
            OnePassLogger.e(TAG, SdCardReadWriter.decode(""), ByteArrayLabels.decode(""));

            OnePassLogger.d(TAG, SdCardReadWriter.decode(""), ByteArrayLabels.decode(""));

            throw new TlvException(SdCardReadWriter.decode(""));
        }
    }

    /*
     * TLV로 encoding했을때 길이를 반환한다.
     *
     * @return encoding된 TLV 길이
     * @throws TlvException
     */
    short encodedLength() throws TlvException {
        OnePassLogger.d(TAG, ByteArrayLabels.decode(""), SdCardReadWriter.decode(""));
        try {
            // validate throws on a null mode; the exception is logged and rethrown unchanged.
            validate();
        } catch (TlvException e) {
            OnePassLogger.e(TAG, ByteArrayLabels.decode(""),
                    SdCardReadWriter.decode("") + e.getMessage());
            OnePassLogger.d(TAG, ByteArrayLabels.decode(""), SdCardReadWriter.decode(""));
            throw e;
        }

        OnePassLogger.d(TAG, ByteArrayLabels.decode(""), SdCardReadWriter.decode(""));
        // Two tag bytes and two length bytes for the outer header, the same again for the inner
        // header, plus one mode byte: 2+2+2+2+1 = 9.
        return (short) (2 + 2 + 2 + 2 + MODE_LENGTH);
    }

    /*
     * 필드의 값이 올바르게 되었는지 확인한다.
     *
     * @return validate 성공 여부
     * @throws TlvException
     */
    boolean validate() throws TlvException {

        OnePassLogger.d(TAG, SdCardReadWriter.decode(""),
                ByteArrayLabels.decode(""));
        // validate never returns false; it either returns true or throws, so callers depend on the
        // exception.
        if (mode == null) {
            OnePassLogger.e(TAG, SdCardReadWriter.decode(""),
                    ByteArrayLabels.decode(""));
            OnePassLogger.d(TAG, SdCardReadWriter.decode(""),
                    ByteArrayLabels.decode(""));
            throw new TlvException(SdCardReadWriter.decode(""));
        }
        OnePassLogger.d(TAG, ByteArrayLabels.decode(""), SdCardReadWriter.decode(""));
        return true;
    }

    /*
     * 필드 세팅된 값을 TLV로 encoding 한다.
     *
     * @retrun encoding된 TLV byte array
     * @throws TlvException
     */
    public byte[] toBytes() throws TlvException {
        OnePassLogger.d(TAG, SdCardReadWriter.decode(""), ByteArrayLabels.decode(""));
        try {
            int offset = 0;

            // encodedLength validates first, so mode is non-null when it is unboxed below.
            byte[] result = new byte[encodedLength()];

            ByteReader.writeTag(COMMAND_TAG, result, offset);
            offset += 2;
            // The outer length excludes its own tag and length fields: 9 - 2 - 2 = 5, which
            // matches what parse checks.
            ByteReader.writeLength((short) (result.length - 2 - 2), result, offset);
            offset += 2;

            ByteReader.writeTag(MODE_TAG, result, offset);
            offset += 2;
            ByteReader.writeLength(MODE_LENGTH, result, offset);
            offset += 2;
            result[offset] = mode.byteValue();
            offset += MODE_LENGTH;

            // Confirms that the writes filled the buffer exactly, ending at offset 9.
            if (offset != result.length) {
                OnePassLogger.e(TAG, SdCardReadWriter.decode(""),
                        ByteArrayLabels.decode(""));
                OnePassLogger.d(TAG, SdCardReadWriter.decode(""), ByteArrayLabels.decode(""));
                throw new TlvException(SdCardReadWriter.decode(""));
            }

            OnePassLogger.d(TAG, ByteArrayLabels.decode(""), SdCardReadWriter.decode(""));
            return result;
        } catch (IndexOutOfBoundsException ex) {
            // Any write past the end of the buffer is converted to TlvException, as in parse.
            OnePassLogger.e(TAG, ByteArrayLabels.decode(""), SdCardReadWriter.decode("")
                    + ex.getMessage());
            OnePassLogger.e(TAG, ByteArrayLabels.decode(""),
                    SdCardReadWriter.decode(""));
            OnePassLogger.d(TAG, ByteArrayLabels.decode(""), SdCardReadWriter.decode(""));
            throw new TlvException(ByteArrayLabels.decode(""));
        }
    }

    public Byte getMode() {
        return mode;
    }

    public void setMode(Byte newMode) {
        mode = newMode;
    }

    @Override
    public String toString() {
        // String concatenation prints a null mode as the text null instead of throwing.
        return SdCardReadWriter.decode("") + mode + ByteArrayLabels.decode("");
    }
}
