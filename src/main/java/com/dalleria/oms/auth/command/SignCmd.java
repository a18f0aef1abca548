/*
 * Reads and writes a sign command as a tag-length-value byte message, and holds its fields between
 * the two. The static parse method walks a buffer in a fixed order: outer tag and length, version
 * entry, a bare type byte, an optional header, the payload, an optional assertion (kept in the
 * attachment field), the signature, an optional trailer and then one or more items. The toBytes
 * method writes the fields back in the same order: computeSize, which first runs validate, gives
 * the exact buffer size. Each tag and length takes two bytes, so every entry costs four bytes plus
 * its value.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.uaf.util.FIDODebug;
import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.ByteReader;
import com.priretec.fido.uaf.util.ByteHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.command.Extension;
import com.dalleria.oms.auth.db.KeyInfoReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sign command encoded as a sequence of tag-length-value entries.
 */
public class SignCmd {
    private static final String LOG_TAG = "SignCmd";

    /**
     * Each tag is read and written as a two-byte value, so these constants are compared against
     * the result of ByteReader.readShort after widening to int.
     */
    private static final int TAG_SIGN_CMD = 0x3403;
    private static final int TAG_PROTOCOL_VERSION = 0x280D;
    private static final int TAG_HEADER = 0x2804;
    private static final int TAG_PAYLOAD = 0x2E0A;
    private static final int TAG_SIGNATURE = 0x2805;
    private static final int TAG_ASSERTION = 0x2810;
    private static final int TAG_ITEM = 0x2801;
    private static final int TAG_TRAILER = 0x2803;
    /**
     * The only version parse accepts and the one toBytes always writes, so a parsed command
     * re-encodes with the same version value.
     */
    private static final short PROTOCOL_VERSION = (short) 0x0001;

    private byte[] header;
    /**
     * Boxed so that null can mean "not set yet"; validate rejects a null type, which keeps the
     * unboxing assignment in toBytes from failing.
     */
    private Byte type;
    private byte[] payload;
    private byte[] signature;
    /**
     * Holds the value of the TAG_ASSERTION entry; parse fills it and toBytes writes it back under
     * that same tag.
     */
    private byte[] attachment;
    private byte[] trailer;
    /**
     * One byte array per TAG_ITEM entry, in buffer order; null when the message ends before any
     * item.
     */
    private byte[][] items;

    /**
     * Parses a complete buffer into a new SignCmd, or throws TlvException when a required tag is
     * missing, the version differs, the declared outer length disagrees with the buffer size, or
     * bytes remain after the last item. Optional parts are detected by peeking at the next tag and
     * only advancing when it matches.
     */
    public static SignCmd parse(byte[] buffer) throws TlvException {
        OnePassLogger.d(SignCmd.LOG_TAG,
                Extension.xorString(""),
                KeyInfoReader.xorDecode(""));

        // Any index error raised while reading past the end, including the plain array access for
        // the type byte, is caught below and turned into a TlvException.
        try {
            SignCmd cmd = new SignCmd();
            int idx = 0;

            if (buffer == null) {
                OnePassLogger.e(SignCmd.LOG_TAG,
                        Extension.xorString(""),
                        KeyInfoReader.xorDecode(""));
                OnePassLogger.d(SignCmd.LOG_TAG,
                        Extension.xorString(""),
                        KeyInfoReader.xorDecode(""));
                throw new TlvException();
            }

            if ((int) ByteReader.readShort(buffer, idx) != TAG_SIGN_CMD) {
                OnePassLogger.e(SignCmd.LOG_TAG,
                        Extension.xorString(""),
                        KeyInfoReader.xorDecode(""));
                OnePassLogger.d(SignCmd.LOG_TAG,
                        Extension.xorString(""),
                        KeyInfoReader.xorDecode(""));
                throw new TlvException(Extension.xorString(""));
            }

            // The outer length counts everything after its own four-byte tag and length, so a
            // 91-byte buffer must declare 87.
            if ((int) ByteReader.readLength(buffer, idx + 2) + 4 != buffer.length) {
                OnePassLogger.e(SignCmd.LOG_TAG,
                        KeyInfoReader.xorDecode(""),
                        Extension.xorString(""));
                OnePassLogger.d(SignCmd.LOG_TAG,
                        KeyInfoReader.xorDecode(""),
                        Extension.xorString(""));
                throw new TlvException(KeyInfoReader.xorDecode(""));
            }

            idx += 4;

            // The version entry is a tag followed directly by its two-byte value with no length
            // field, so the whole entry is four bytes.
            if ((int) ByteReader.readShort(buffer, idx) != TAG_PROTOCOL_VERSION) {
                OnePassLogger.e(SignCmd.LOG_TAG,
                        Extension.xorString(""),
                        KeyInfoReader.xorDecode(""));
                OnePassLogger.d(SignCmd.LOG_TAG,
                        Extension.xorString(""),
                        KeyInfoReader.xorDecode(""));
                throw new TlvException(Extension.xorString(""));
            }

            // The version value sits at idx + 2, straight after its tag, where other entries would
            // have their length.
            short protocolVersion = ByteReader.readShort(buffer, idx + 2);
            if (protocolVersion != PROTOCOL_VERSION) {
                OnePassLogger.e(SignCmd.LOG_TAG,
                        KeyInfoReader.xorDecode(""),
                        Extension.xorString(""));
                OnePassLogger.d(SignCmd.LOG_TAG,
                        KeyInfoReader.xorDecode(""),
                        Extension.xorString(""));
                throw new TlvException(KeyInfoReader.xorDecode(""));
            }

            // After the four-byte outer prefix and the four-byte version entry, idx is 8 here, so
            // the type byte is read from offset 8.
            idx += 4;

            // The type byte follows the version entry directly, without a tag
            cmd.setType(buffer[idx]);
            idx += 1;

            // With no header, the payload tag sits at offset 9, its length at 11, and its bytes
            // start at 13.
            short tag = ByteReader.readShort(buffer, idx);
            if (tag == TAG_HEADER) {
                short headerLength = ByteReader.readShort(buffer, idx + 2);
                cmd.setHeader(ByteReader.readBytes(buffer, idx + 4, headerLength));
                idx += 4 + headerLength;

                tag = ByteReader.readShort(buffer, idx);
            }

            // The payload is required, so any tag other than TAG_PAYLOAD here, whether or not a
            // header came first, ends parsing.
            if (tag != TAG_PAYLOAD) {
                OnePassLogger.e(SignCmd.LOG_TAG,
                        Extension.xorString(""),
                        KeyInfoReader.xorDecode(""));
                OnePassLogger.d(SignCmd.LOG_TAG,
                        Extension.xorString(""),
                        KeyInfoReader.xorDecode(""));
                throw new TlvException(Extension.xorString(""));
            }

            short payloadLength = ByteReader.readShort(buffer, idx + 2);
            cmd.setPayload(ByteReader.readBytes(buffer, idx + 4, payloadLength));

            // Each entry advances idx by its four-byte tag and length plus the value length just
            // read.
            idx += 4 + payloadLength;

            // The assertion entry is optional; if the next tag is not TAG_ASSERTION it is left for
            // the signature check below.
            tag = ByteReader.readShort(buffer, idx);
            if (tag == TAG_ASSERTION) {
                short assertionLength = ByteReader.readShort(buffer, idx + 2);
                cmd.setAttachment(ByteReader.readBytes(buffer, idx + 4, assertionLength));
                idx += 4 + assertionLength;

                tag = ByteReader.readShort(buffer, idx);
            }

            // The signature is required and must directly follow the payload or assertion.
            if (tag != TAG_SIGNATURE) {
                OnePassLogger.e(SignCmd.LOG_TAG,
                        KeyInfoReader.xorDecode(""),
                        Extension.xorString(""));
                OnePassLogger.d(SignCmd.LOG_TAG,
                        KeyInfoReader.xorDecode(""),
                        Extension.xorString(""));
                throw new TlvException(KeyInfoReader.xorDecode(""));
            }

            short sigLength = ByteReader.readShort(buffer, idx + 2);
            cmd.setSignature(ByteReader.readBytes(buffer, idx + 4, sigLength));

            idx += 4 + sigLength;

            // A buffer may end right after the signature; trailer and items are then set to null
            // and the command is returned.
            if (idx == buffer.length) {
                OnePassLogger.i(SignCmd.LOG_TAG,
                        Extension.xorString(""),
                        KeyInfoReader.xorDecode(""));
                cmd.setTrailer(null);
                cmd.setItems(null);

                OnePassLogger.d(SignCmd.LOG_TAG,
                        Extension.xorString(""),
                        KeyInfoReader.xorDecode(""));

                return cmd;
            }

            // If the tag after the signature is not TAG_TRAILER, it falls through unchanged to the
            // item check, so a message may have items without a trailer.
            tag = ByteReader.readShort(buffer, idx);
            if (tag == TAG_TRAILER) {
                short trailerLength = ByteReader.readShort(buffer, idx + 2);
                cmd.setTrailer(ByteReader.readBytes(buffer, idx + 4, trailerLength));
                idx += 4 + trailerLength;

                // A buffer may also end after the trailer, leaving items null.
                if (idx == buffer.length) {
                    OnePassLogger.i(SignCmd.LOG_TAG,
                            Extension.xorString(""),
                            KeyInfoReader.xorDecode(""));
                    cmd.setItems(null);

                    OnePassLogger.d(SignCmd.LOG_TAG,
                            Extension.xorString(""),
                            KeyInfoReader.xorDecode(""));

                    return cmd;
                }

                tag = ByteReader.readShort(buffer, idx);
            }

            // Whatever follows the signature or trailer must be at least one item; any other tag
            // is rejected.
            if (tag != TAG_ITEM) {
                OnePassLogger.e(SignCmd.LOG_TAG,
                        Extension.xorString(""),
                        KeyInfoReader.xorDecode(""));
                OnePassLogger.d(SignCmd.LOG_TAG,
                        Extension.xorString(""),
                        KeyInfoReader.xorDecode(""));
                throw new TlvException(Extension.xorString(""));
            }

            List<byte[]> itemList = new ArrayList<>();
            // The do-while always reads one item, because the tag check above has already matched,
            // and keeps going while bytes remain and the next tag is TAG_ITEM.
            do {
                short itemLength = ByteReader.readLength(buffer, idx + 2);
                byte[] item = ByteHelper.copyRange(buffer, idx + 4, itemLength);
                itemList.add(item);
                idx += 4 + itemLength;
            } while (idx != buffer.length && ByteReader.readShort(buffer, idx) == TAG_ITEM);

            cmd.setItems(itemList.toArray(new byte[0][]));

            // Reaching here with bytes left means a non-item tag followed the items, so the buffer
            // is rejected even though the items were already stored on cmd.
            if (idx != buffer.length) {
                OnePassLogger.e(SignCmd.LOG_TAG,
                        KeyInfoReader.xorDecode(""),
                        Extension.xorString(""));
                OnePassLogger.d(SignCmd.LOG_TAG,
                        KeyInfoReader.xorDecode(""),
                        Extension.xorString(""));
                throw new TlvException(KeyInfoReader.xorDecode(""));
            }

            OnePassLogger.d(SignCmd.LOG_TAG,
                    Extension.xorString(""),
                    KeyInfoReader.xorDecode(""));
            return cmd;
        } catch (IndexOutOfBoundsException iob) {
            // The partly filled cmd is discarded; callers only ever see the exception.
            OnePassLogger.e(SignCmd.LOG_TAG,
                    Extension.xorString(""),
                    KeyInfoReader.xorDecode("") + iob.getMessage());
            OnePassLogger.e(SignCmd.LOG_TAG,
                    Extension.xorString(""),
                    KeyInfoReader.xorDecode(""));
            OnePassLogger.d(SignCmd.LOG_TAG,
                    Extension.xorString(""),
                    KeyInfoReader.xorDecode(""));
            throw new TlvException(Extension.xorString(""));
        }
    }

    /**
     * Returns the encoded length of the whole message: 9 fixed bytes plus four bytes per present
     * entry plus its value length. With a 10-byte payload, a 64-byte signature and no optional
     * parts the result is 9 + 14 + 68 = 91.
     */
    short computeSize() throws TlvException {
        OnePassLogger.d(SignCmd.LOG_TAG,
                KeyInfoReader.xorDecode(""),
                Extension.xorString(""));

        short size;
        try {
            // Runs validate first so that payload and signature are known to be non-null before
            // their lengths are read below.
            validate();
        } catch (TlvException tlv) {
            OnePassLogger.e(SignCmd.LOG_TAG,
                    KeyInfoReader.xorDecode(""),
                    Extension.xorString("") + tlv.getMessage());
            OnePassLogger.d(SignCmd.LOG_TAG,
                    KeyInfoReader.xorDecode(""),
                    Extension.xorString(""));
            throw tlv;
        }

        // Outer tag and length, version entry and type byte
        size = (short) (2 + 2 + 4 + 1);

        if (header != null) {
            size += 4 + header.length;
        }
        size += 4 + payload.length;
        if (attachment != null) {
            size += 4 + attachment.length;
        }
        size += 4 + signature.length;

        if (trailer != null) {
            size += 4 + trailer.length;
        }
        // Adds the same per-item amount that getItemsLength computes.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                size += 4 + items[i].length;
            }
        }

        OnePassLogger.d(SignCmd.LOG_TAG,
                KeyInfoReader.xorDecode(""),
                Extension.xorString(""));
        return size;
    }

    /**
     * Checks that the three required fields (type, payload, signature) are set; it returns true
     * when they are and otherwise throws, so it never returns false.
     */
    boolean validate() throws TlvException {
        OnePassLogger.d(SignCmd.LOG_TAG,
                KeyInfoReader.xorDecode(""),
                Extension.xorString(""));

        if (type == null) {
            OnePassLogger.e(SignCmd.LOG_TAG,
                    KeyInfoReader.xorDecode(""),
                    Extension.xorString(""));
            OnePassLogger.d(SignCmd.LOG_TAG,
                    KeyInfoReader.xorDecode(""),
                    Extension.xorString(""));
            throw new TlvException(KeyInfoReader.xorDecode(""));
        }

        if (payload == null) {
            OnePassLogger.e(SignCmd.LOG_TAG,
                    Extension.xorString(""),
                    KeyInfoReader.xorDecode(""));
            OnePassLogger.d(SignCmd.LOG_TAG,
                    Extension.xorString(""),
                    KeyInfoReader.xorDecode(""));
            throw new TlvException(Extension.xorString(""));
        }

        if (signature == null) {
            OnePassLogger.e(SignCmd.LOG_TAG,
                    KeyInfoReader.xorDecode(""),
                    Extension.xorString(""));
            OnePassLogger.d(SignCmd.LOG_TAG,
                    KeyInfoReader.xorDecode(""),
                    Extension.xorString(""));
            throw new TlvException(KeyInfoReader.xorDecode(""));
        }

        OnePassLogger.d(SignCmd.LOG_TAG,
                Extension.xorString(""),
                KeyInfoReader.xorDecode(""));
        return true;
    }

    /**
     * Encodes the fields into a new buffer sized by computeSize, writing them in the order parse
     * expects, so its output can be parsed back into an equal command.
     */
    public byte[] toBytes() throws TlvException {
        OnePassLogger.d(SignCmd.LOG_TAG,
                KeyInfoReader.xorDecode(""),
                Extension.xorString(""));

        try
        {
            // Throws TlvException through validate when a required field is null, before any
            // buffer is allocated.
            short size = computeSize();
            byte[] buffer = new byte[size];
            int idx = 0;

            ByteReader.writeTag((short) TAG_SIGN_CMD, buffer, idx);
            idx += 2;

            // The outer length excludes its own tag and length, matching the check in parse; for a
            // 91-byte message it writes 87.
            ByteReader.writeShort((short) (size - 4), buffer, idx);
            idx += 2;

            // The version entry is written as tag and value only, with no length field, the same
            // layout parse reads.
            ByteReader.writeTag((short) TAG_PROTOCOL_VERSION, buffer, idx);
            idx += 2;

            ByteReader.writeShort(PROTOCOL_VERSION, buffer, idx);
            idx += 2;

            // Unboxes type; validate has already ensured it is not null.
            buffer[idx] = type;
            idx += 1;

            // Optional entries are written only when non-null, so an empty array is still written
            // as a four-byte entry with length 0.
            if (header != null) {
                ByteReader.writeTag((short) TAG_HEADER, buffer, idx);
                idx += 2;

                ByteReader.writeShort((short) header.length, buffer, idx);
                idx += 2;

                ByteReader.writeBytes(header, buffer, idx);
                idx += header.length;
            }

            ByteReader.writeTag((short) TAG_PAYLOAD, buffer, idx);
            idx += 2;

            ByteReader.writeShort((short) payload.length, buffer, idx);
            idx += 2;

            ByteReader.writeBytes(payload, buffer, idx);
            idx += payload.length;

            if (attachment != null) {
                ByteReader.writeTag((short) TAG_ASSERTION, buffer, idx);
                idx += 2;

                ByteReader.writeShort((short) attachment.length, buffer, idx);
                idx += 2;

                ByteReader.writeBytes(attachment, buffer, idx);
                idx += attachment.length;
            }

            ByteReader.writeTag((short) TAG_SIGNATURE, buffer, idx);
            idx += 2;

            ByteReader.writeShort((short) signature.length, buffer, idx);
            idx += 2;

            ByteReader.writeBytes(signature, buffer, idx);
            idx += signature.length;

            if (trailer != null) {
                ByteReader.writeTag((short) TAG_TRAILER, buffer, idx);
                idx += 2;

                ByteReader.writeShort((short) trailer.length, buffer, idx);
                idx += 2;

                ByteReader.writeBytes(trailer, buffer, idx);
                idx += trailer.length;
            }

            if (items != null) {
                for (int i = 0; i < items.length; ++i) {
                    ByteReader.writeTag((short) TAG_ITEM, buffer, idx);
                    idx += 2;

                    ByteReader.writeShort((short) items[i].length, buffer, idx);
                    idx += 2;

                    ByteReader.writeBytes(items[i], buffer, idx);
                    idx += items[i].length;
                }
            }

            // After every write, idx must land exactly on the size computeSize predicted; any
            // mismatch is reported as a TlvException.
            if (idx != size) {
                OnePassLogger.e(SignCmd.LOG_TAG,
                        KeyInfoReader.xorDecode(""),
                        Extension.xorString(""));
                OnePassLogger.d(SignCmd.LOG_TAG,
                        KeyInfoReader.xorDecode(""),
                        Extension.xorString(""));
                throw new TlvException(KeyInfoReader.xorDecode(""));
            }

            OnePassLogger.d(SignCmd.LOG_TAG,
                    Extension.xorString(""),
                    KeyInfoReader.xorDecode(""));
            return buffer;
        } catch (IndexOutOfBoundsException iob) {
            OnePassLogger.e(SignCmd.LOG_TAG,
                    Extension.xorString(""),
                    KeyInfoReader.xorDecode("") + iob.getMessage());
            OnePassLogger.e(SignCmd.LOG_TAG,
                    Extension.xorString(""),
                    KeyInfoReader.xorDecode(""));
            throw new TlvException(Extension.xorString(""));
        }
    }

    /**
     * Compares two commands field by field through FIDODebug.isEqual and returns false at the
     * first difference, or when the other command is null.
     */
    public boolean isSameAs(SignCmd anotherCmd) {
        if (anotherCmd == null) {
            return false;
        }

        if (!FIDODebug.isEqual(header,
                anotherCmd.getHeader())) {
            return false;
        }

        if (!FIDODebug.isEqual(type,
                anotherCmd.getType())) {
            return false;
        }

        if (!FIDODebug.isEqual(payload,
                anotherCmd.getPayload())) {
            return false;
        }

        if (!FIDODebug.isEqual(signature,
                anotherCmd.getSignature())) {
            return false;
        }

        if (!FIDODebug.isEqual(attachment,
                anotherCmd.getAttachment())) {
            return false;
        }

        if (!FIDODebug.isEqual(trailer,
                anotherCmd.getTrailer())) {
            return false;
        }

        if (!FIDODebug.isEqual(items,
                anotherCmd.getItems())) {
            return false;
        }

        return true;
    }

    /**
     * Returns the stored array itself, so changes made by the caller are seen by this command.
     */
    public byte[] getHeader() {
        return header;
    }

    public Byte getType() {
        return type;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[][] getItems() {
        return items;
    }

    public byte[] getSignature() {
        return signature;
    }

    public byte[] getAttachment() {
        return attachment;
    }

    public byte[] getTrailer() {
        return trailer;
    }

    /**
     * Sums four bytes plus the value length for each item, giving 0 when items is null; two items
     * of 5 and 7 bytes give 9 + 11 = 20.
     */
    public short getItemsLength() {
        OnePassLogger.d(SignCmd.LOG_TAG,
                KeyInfoReader.xorDecode(""),
                Extension.xorString(""));

        short length = 0;
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                length += 4 + items[i].length;
            }
        }

        OnePassLogger.d(SignCmd.LOG_TAG,
                KeyInfoReader.xorDecode(""),
                Extension.xorString(""));
        return length;
    }

    /**
     * Stores the given reference as is; parse uses these setters to fill a fresh command.
     */
    public void setHeader(byte[] header) {
        this.header = header;
    }

    public void setType(Byte type) {
        this.type = type;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setItems(byte[][] items) {
        this.items = items;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public void setAttachment(byte[] attachment) {
        this.attachment = attachment;
    }

    public void setTrailer(byte[] trailer) {
        this.trailer = trailer;
    }

    /**
     * Joins type and each field's Arrays.toString output; because items is a two-dimensional
     * array, each inner array appears as its default object string rather than its bytes.
     */
    @Override
    public String toString() {
        return KeyInfoReader.xorDecode("")
                + type
                + Extension.xorString("")
                + Arrays.toString(header)
                + KeyInfoReader.xorDecode("")
                + Arrays.toString(payload)
                + Extension.xorString("")
                + Arrays.toString(attachment)
                + KeyInfoReader.xorDecode("")
                + Arrays.toString(signature)
                + Extension.xorString("")
                + Arrays.toString(trailer)
                + KeyInfoReader.xorDecode("")
                + Arrays.toString(items)
                + Extension.xorString("");
    }
}
