/*
 * Holds one authentication message as typed fields and converts it to and from a nested
 * tag-length-value byte layout. parse walks a byte array front to back with a running offset,
 * checks each expected tag and fixed length, and throws TlvException at the first mismatch or at
 * any out-of-range read. encode does the reverse: it sizes the output with encodedLength, which
 * first runs validate so every required field is present, then writes the sections in the same
 * order parse reads them. The fixed part is an outer TLV, a one-byte version TLV, a 9-byte header
 * TLV and a 15-byte field block TLV. After it come an optional extension, optional key handle
 * blocks, the payload and the 2-byte counter TLVs. Getters and setters share the fields directly,
 * so a message built through setters must set everything validate checks before encode is called.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.ByteReader;
import com.priretec.fido.uaf.util.ByteHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.db.RegisterInfoColumns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fields are boxed so validate can tell an unset value (null) from a zero. extension and entries
 * may stay null, and they are then left out of both the length and the encoding.
 */
public class AuthMessage {
    private static final String EMPTY_STRING = "";

    /**
     * Version (8bit)
     */
    private Byte version;

    /**
     * Header (Variable)
     *
     * 길이는 9 바이트여야 함
     */
    private byte[] header;

    /**
     * Code (16 bit)
     */
    private Short code;

    /**
     * Mode (8 bit)
     */
    private Byte mode;

    /**
     * Timestamp (32 bit)
     */
    private Integer timestamp;

    /**
     * Count (16 bit)
     */
    private Short count;

    /**
     * Kind (16 bit)
     */
    private Short kind;

    /**
     * Flags (16 bit)
     */
    private Short flags;

    /**
     * Status (16 bit)
     */
    private Short status;

    /**
     * Extension (Variable)
     *
     * 생략 가능
     */
    private byte[] extension;

    /**
     * KeyHandleBlocks (Variable)
     *
     * 생략 가능
     * 하나 이상의 KeyHandleBlock을 순서대로 이어붙임
     */
    private KeyHandleBlock[] entries;

    /**
     * Payload (Variable)
     */
    private byte[] payload;

    /**
     * Counters (variable)
     *
     * 각 Counter는 16 bit 값의 TLV로 순서대로 이어붙임
     */
    private Short[] counters;

    /**
     * parse
     *
     * Input 값을 파싱하여 각각의 필드 값을 가지고 있는 AuthMessage 반환
     *
     * @param buffer 파싱할 Auth Message TLV 바이트 배열
     * @return AuthMessage
     * @throws TlvException Auth Message 규격 문제가 있을 시 실패 처리되는 예외
     */
    public static AuthMessage parse(byte[] buffer) throws TlvException {
        OnePassLogger.d(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));

        try {
            // Fields are filled in wire order. The instance is only returned once the whole buffer
            // has been consumed, so a caller never receives a partly parsed message.
            AuthMessage message = new AuthMessage();

            //region Validate
            if (buffer == null) {
                OnePassLogger.w(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
                OnePassLogger.d(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
                throw new TlvException(RegisterInfoColumns.unmask(EMPTY_STRING));
            }

            // A null buffer has already been rejected above. Here the outer tag at offset 0 must
            // be 14353, otherwise parsing stops before any field is set.
            if (ByteReader.readTag(buffer, 0) != 14353) {
                OnePassLogger.w(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
                OnePassLogger.d(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
                throw new TlvException(ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
            }

            // The outer length counts only the bytes after its own 4-byte tag and length, so it
            // plus 4 must equal the array length. A 61-byte message needs 57 here, and any
            // trailing or missing bytes fail at this point.
            if (ByteReader.readLength(buffer, 2) + 4 != buffer.length) {
                OnePassLogger.e(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
                OnePassLogger.d(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
                throw new TlvException(RegisterInfoColumns.unmask(EMPTY_STRING));
            }

            // The version TLV is fixed: tag 10253 at offset 4, length 1 at offset 6, and the
            // single version byte at offset 8.
            if (ByteReader.readTag(buffer, 4) != 10253) {
                OnePassLogger.e(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
                OnePassLogger.d(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
                throw new TlvException(ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
            }

            if (ByteReader.readLength(buffer, 6) != 1) {
                OnePassLogger.e(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
                OnePassLogger.d(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
                throw new TlvException(RegisterInfoColumns.unmask(EMPTY_STRING));
            }
            //endregion

            //(8) Version
            message.setVersion(buffer[8]);

            // The header TLV starts right after the version byte, at offset 9, with its length at
            // 11 and its value from 13.
            if (ByteReader.readTag(buffer, 9) != 11787) {
                OnePassLogger.w(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
                OnePassLogger.d(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
                throw new TlvException(ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
            }

            //(var.) Header
            short headerLength = ByteReader.readLength(buffer, 11);

            // Only a 9-byte header is accepted, which fixes every later constant offset. validate
            // enforces the same length before encoding.
            if (headerLength != 9) {
                OnePassLogger.w(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
                OnePassLogger.d(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
                throw new TlvException(RegisterInfoColumns.unmask(EMPTY_STRING));
            }

            // The header value is taken with readBytes starting at 13 and is not interpreted
            // further here.
            message.setHeader(ByteReader.readBytes(buffer, 13, headerLength));

            // With the 9-byte header this is 22, where the field block TLV begins. From here on,
            // positions are tracked through offset instead of constants.
            int offset = 13 + headerLength;

            if (ByteReader.readTag(buffer, offset) != 10249) {
                OnePassLogger.e(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
                OnePassLogger.d(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
                throw new TlvException(ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
            }

            // The field block must declare exactly 15 bytes: 2 code + 1 mode + 4 timestamp + 2
            // count + 2 kind + 2 flags + 2 status.
            if (ByteReader.readLength(buffer, offset + 2) != 15) {
                OnePassLogger.e(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
                OnePassLogger.d(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
                throw new TlvException(RegisterInfoColumns.unmask(EMPTY_STRING));
            }

            // Skips the block's tag and length so offset points at the code, which is 26 for a
            // 9-byte header. The field offsets below are relative to it: mode at +2, timestamp at
            // +3 to +6, status at +13 and +14.
            offset += 4;

            //(16) Code
            message.setCode(ByteReader.readShort(buffer, offset));
            //(8) Mode
            message.setMode(buffer[offset + 2]);
            //(32) Timestamp
            message.setTimestamp(ByteReader.readInt(buffer, offset + 3));
            //(16) Count
            message.setCount(ByteReader.readShort(buffer, offset + 7));
            //(16) Kind
            message.setKind(ByteReader.readShort(buffer, offset + 9));
            //(16) Flags
            message.setFlags(ByteReader.readShort(buffer, offset + 11));
            //(16) Status
            message.setStatus(ByteReader.readShort(buffer, offset + 13));

            // Past the 15-byte block (41 for a 9-byte header) comes the optional extension, the
            // first key handle block or the payload, chosen by the next tag.
            offset += 15;

            short tag = ByteReader.readTag(buffer, offset);

            //(var.) Extension
            if (tag == 10252) {
                // The two bytes after the tag give the extension length. offset then moves past
                // tag, length and value, and the following tag is read so the key handle and
                // payload checks below see the right section.
                short length = ByteReader.readTag(buffer, offset + 2);
                message.setExtension(ByteReader.readBytes(buffer, offset + 4, length));
                offset += length + 4;
                tag = ByteReader.readTag(buffer, offset);
            }

            //(var.) KeyHandleBlocks
            if (tag == 10251) {
                // Key handle blocks are only looked for after any extension. Each block is taken
                // as a whole TLV, tag and length included, and handed to KeyHandleBlock.fromBytes.
                List<KeyHandleBlock> blockList = new ArrayList<>();
                byte[] blockArray;
                KeyHandleBlock block;

                for (;;) {
                    // Block size is the 2-byte value after the tag plus 4 for the tag and length.
                    // A block whose value is 20 bytes spans 24 bytes of the buffer.
                    int blockSize = ByteReader.readTag(buffer, offset + 2) + 4;
                    blockArray = ByteHelper.subArray(buffer, offset, blockSize);
                    block = KeyHandleBlock.fromBytes(blockArray);
                    blockList.add(block);

                    offset += blockSize;
                    tag = ByteReader.readTag(buffer, offset);
                    // Blocks continue as long as the next tag is again 10251. Once this branch is
                    // entered, at least one block has been parsed.
                    if (tag != 10251) break;
                }

                // entries stays null when no block was present, which encodedLength and encode
                // treat as omitted.
                message.setEntries(blockList.toArray(new KeyHandleBlock[0]));
            }

            // Whatever optional sections were consumed, the next tag must be 10250, the payload
            // tag. Any other tag ends parsing with an error.
            if (tag != 10250) {
                OnePassLogger.e(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
                OnePassLogger.d(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
                throw new TlvException(ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
            }

            //(var.) Payload
            short payloadLength = ByteReader.readTag(buffer, offset + 2);
            // Payload length is the 2-byte value after the tag. offset then skips the tag, the
            // length and the payload bytes.
            message.setPayload(ByteReader.readBytes(buffer, offset + 4, payloadLength));

            offset += (payloadLength + 4);

            // At least one counter TLV, tagged 10247, must follow the payload.
            if (ByteReader.readTag(buffer, offset) != 10247) {
                OnePassLogger.e(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
                OnePassLogger.d(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
                throw new TlvException(RegisterInfoColumns.unmask(EMPTY_STRING));
            }

            //(var.) Counters
            List<Short> counterList = new ArrayList<>();
            // Declared outside the loop so the do-while body can reuse it for each counter.
            short length;

            // Each counter contributes the 2-byte value right after its tag and length. offset
            // advances by the declared length, masked to unsigned, plus 4, so a counter of length
            // 2 moves it by 6.
            do {
                length = ByteReader.readTag(buffer, offset + 2);
                counterList.add(ByteReader.readShort(buffer, offset + 4));

                offset += ((length & 0xFFFF) + 4);

                // Reaching the exact end of the buffer ends the loop without reading a tag past
                // it. Otherwise the loop continues only while the next tag is 10247.
                if (offset == buffer.length) break;
            }
            while (ByteReader.readTag(buffer, offset) == 10247);

            // Counters are kept as boxed Shorts in the order they appear in the buffer.
            message.setCounters(counterList.toArray(new Short[0]));

            // Any bytes after the last counter that do not form another counter leave offset short
            // of the end, and the message is then rejected rather than partly accepted.
            if (offset != buffer.length) {
                OnePassLogger.e(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
                OnePassLogger.d(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
                throw new TlvException(ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
            }

            OnePassLogger.d(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));

            return message;
        }
        catch (IndexOutOfBoundsException e) {
            // Any IndexOutOfBoundsException raised while reading, such as a length that points
            // past the end of the buffer, is reported as TlvException, so callers see a single
            // failure type.
            OnePassLogger.e(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING) + e.getMessage());
            OnePassLogger.e(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
            OnePassLogger.d(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
            throw new TlvException(RegisterInfoColumns.unmask(EMPTY_STRING));
        }
    }

    /**
     * encodedLength
     *
     * TLV 구조로 이루어진 encoded length 값을 반환
     *
     * @return short AuthMessage에서 encode된 길이
     * @throws TlvException Auth Message 규격 문제가 있을 시 실패 처리되는 예외
     */
    short encodedLength() throws TlvException {
        OnePassLogger.d(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));

        try {
            // Fields are checked first so the sums below never dereference a null header, payload
            // or counters array. A failed check is logged and rethrown unchanged.
            validate();
        }
        catch (TlvException e) {
            OnePassLogger.e(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING) + e.getMessage());
            OnePassLogger.d(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
            throw e;
        }

        //Auth Message TLV(Header) (4)
        short authMessageHeaderLength = (short) 4;
        //Version TLV: TLV(Header) (4) + Version (1)
        short versionMessageValueLength = (short) (4 + 1);
        //Header TLV: TLV(Header) (4) + Header, Message Header TLV: TLV(Header) (4) + Value (15)
        short messageHeaderTagLength = (short) (4 + (this.header.length + 4) + 15);
        //Auth Message Extension (Option)
        short authMessageExtensionTagLength = (short) 0;
        //KeyHandleBlock Tag (Option)
        short keyHandleBlockTagLength = (short) 0;
        //Payload TLV: TLV(Header) (4) + Payload
        short payloadTagLength = (short) (4 + this.payload.length);
        //Counter TLV: TLV(Header) (4) + Counter (2)
        short authenticationCounterValue = (short) (4 + 2);

        // Sum of the mandatory parts. For a 9-byte header, a 10-byte payload and one counter this
        // is 4 + 5 + 32 + 14 + 6 = 61, the full array size including the outer tag and length.
        short tlvLength = (short) (authMessageHeaderLength +  versionMessageValueLength +  messageHeaderTagLength + payloadTagLength + authenticationCounterValue * this.counters.length);

        // An extension adds its bytes plus 4 for its own tag and length. A null extension adds
        // nothing.
        if (extension != null) {
            authMessageExtensionTagLength = (short) (authMessageExtensionTagLength + 4 + extension.length);
            tlvLength = (short) (tlvLength + authMessageExtensionTagLength);
        }

        // Each key handle block is counted as size() plus 4, so its toBytes must produce exactly
        // that many bytes or the final offset check in encode fails.
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                keyHandleBlockTagLength = (short) (keyHandleBlockTagLength + (entries[i].size() + 4));
            }

            tlvLength = (short) (tlvLength + keyHandleBlockTagLength);
        }

        OnePassLogger.d(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));

        // The result is the complete encoded size, not the outer length field. encode writes this
        // value minus 4 into that field.
        return tlvLength;
    }

    /**
     * Validation
     *
     * Auth Message에 대한 유효성 검사 진행
     *
     * @return boolean 성공 or 실패 결과 반환하되 그 유형이 TrueOrException 형태이기에 항상 true 반환임
     * @throws TlvException Auth Message 규격 문제가 있을 시 실패 처리되는 예외 (이때는 FALSE가 아닌 EXCEPTION 반환)
     */
    boolean validate() throws TlvException {
        // Checks only presence and the header length. extension and entries are optional and not
        // checked, and the contents of payload and counters are not inspected, so an empty
        // counters array passes.
        OnePassLogger.d(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));

        if (version == null) {
            OnePassLogger.e(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
            OnePassLogger.d(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
            throw new TlvException(RegisterInfoColumns.unmask(EMPTY_STRING));
        }

        // A header of any length other than 9 is rejected, matching the fixed offsets used by
        // parse and encode.
        if (header == null || header.length != 9) {
            OnePassLogger.e(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
            OnePassLogger.d(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
            throw new TlvException(ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
        }

        if (code == null) {
            OnePassLogger.e(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
            OnePassLogger.d(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
            throw new TlvException(RegisterInfoColumns.unmask(EMPTY_STRING));
        }

        if (mode == null) {
            OnePassLogger.e(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
            OnePassLogger.d(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
            throw new TlvException(ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
        }

        if (timestamp == null) {
            OnePassLogger.e(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
            OnePassLogger.d(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
            throw new TlvException(RegisterInfoColumns.unmask(EMPTY_STRING));
        }

        if (count == null) {
            OnePassLogger.e(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
            OnePassLogger.d(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
            throw new TlvException(ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
        }

        if (kind == null) {
            OnePassLogger.e(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
            OnePassLogger.d(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
            throw new TlvException(RegisterInfoColumns.unmask(EMPTY_STRING));
        }

        if (flags == null) {
            OnePassLogger.e(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
            OnePassLogger.d(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
            throw new TlvException(ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
        }

        if (status == null) {
            OnePassLogger.e(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
            OnePassLogger.d(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
            throw new TlvException(RegisterInfoColumns.unmask(EMPTY_STRING));
        }

        if (payload == null) {
            OnePassLogger.e(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
            OnePassLogger.d(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
            throw new TlvException(ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
        }

        if (counters == null) {
            OnePassLogger.e(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
            OnePassLogger.d(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
            throw new TlvException(RegisterInfoColumns.unmask(EMPTY_STRING));
        }

        OnePassLogger.d(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));

        // Never returns false: every failure surfaces as a TlvException instead.
        return true;
    }

    /**
     * Encoding
     *
     * AuthMessage 인스턴스 필드 값을 TLV 구조로 encode
     *
     * @return byte TLV 구조로 뭉쳐진 encoded byte array 반환
     * @throws TlvException Auth Message 규격 문제가 있을 시 실패 처리되는 예외
     */
    public byte[] encode() throws TlvException {
        OnePassLogger.d(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));

        // Runs validate through encodedLength, so a message missing a required field fails here
        // before any byte is written. The array is sized exactly to the computed total.
        short auth_message_length = encodedLength();
        // The fixed prefix below mirrors parse: outer tag and length at 0 and 2, the version TLV
        // from 4 to 8, and the header TLV at 9 to 12 with the header value from 13.
        byte[] auth_message = new byte[auth_message_length];

        //(2) AUTH_MESSAGE Tag
        ByteReader.writeTag((short) 14353, auth_message, 0);

        //(2) AUTH_MESSAGE Tag Length
        ByteReader.writeLength((short) (auth_message_length - 4), auth_message, 2);
        //(2) VERSION_MESSAGE Tag
        ByteReader.writeTag((short) 10253, auth_message, 4);
        //(2) VERSION_MESSAGE Tag Length
        ByteReader.writeLength((short) 1, auth_message, 6);
        //Version
        auth_message[8] = this.version;

        //(2) HEADER Tag
        ByteReader.writeTag((short) 11787, auth_message, 9);

        //(2) HEADER Tag Length
        ByteReader.writeLength((short) this.header.length, auth_message, 11);

        //(var.) Header Value
        ByteReader.writeBytes(this.header, auth_message, 13);

        // Equals 22 for the 9-byte header that validate requires, the same offset parse uses for
        // the field block.
        int offset = 9 + (this.header.length + 4);

        //(2) MESSAGE_HEADER Tag
        ByteReader.writeTag((short) 10249, auth_message, offset);

        //(2) MESSAGE_HEADER Tag Length
        ByteReader.writeLength((short) 15, auth_message, offset + 2);
        //(16) Code
        ByteReader.writeShort((short) this.code, auth_message, offset + 4);
        //(8) Mode
        auth_message[offset + 4 + 2] = this.mode;
        //(32) Timestamp
        ByteReader.writeInt((int) this.timestamp, auth_message, offset + 4 + 3);
        //(16) Count
        ByteReader.writeShort((short) this.count, auth_message, offset + 4 + 7);
        //(16) Kind
        ByteReader.writeShort((short) this.kind, auth_message, offset + 4 + 9);
        //(16) Flags
        ByteReader.writeShort((short) this.flags, auth_message, offset + 4 + 11);
        //(16) Status
        ByteReader.writeShort((short) this.status, auth_message, offset + 4 + 13);

        // Moves past the block's 4-byte tag and length and its 15 value bytes, to 41 with a 9-byte
        // header.
        offset += (15 + 4);

        //(Optional) Auth Message Extension
        if (this.extension != null) {
            //(2) Auth Message Extension Tag
            ByteReader.writeTag((short) 10252, auth_message, offset);

            //(2) Auth Message Extension Length
            ByteReader.writeLength((short) this.extension.length, auth_message, offset + 2);
            //Auth Message Extension Value
            ByteReader.writeBytes(this.extension, auth_message, offset + 4);

            // offset must advance by exactly what encodedLength counted for the extension: the
            // value plus 4.
            offset += (this.extension.length + 4);
        }

        //(Optional) KeyHandleBlock
        if (this.entries != null) {
            byte keyHandleBlockArray[];

            for (int i = 0; i < this.entries.length; i++) {
                // The toBytes output is written as is. It must already carry the block's own tag
                // and length, because parse reads blocks back starting from their tag.
                keyHandleBlockArray = this.entries[i].toBytes();

                ByteReader.writeBytes(keyHandleBlockArray, auth_message, offset);

                offset += keyHandleBlockArray.length;
            }
        }

        //(2) AUTHENTICATION_MESSAGE_PAYLOAD Tag
        ByteReader.writeTag((short) 10250, auth_message, offset);

        //(2) AUTHENTICATION_MESSAGE_PAYLOAD Tag Length
        ByteReader.writeLength((short) this.payload.length, auth_message, offset + 2);
        //(var.) AUTHENTICATION_MESSAGE_PAYLOAD Value
        ByteReader.writeBytes(this.payload, auth_message, offset + 4);

        // Skips the payload tag, length and value, matching the 4 plus payload length counted in
        // encodedLength.
        offset += (this.payload.length + 4);

        // Each counter is written as tag 10247, length 2 and a 2-byte value, six bytes per
        // counter, as counted in encodedLength.
        for (int i = 0; i < this.counters.length; i++) {
            //(2) AUTHENTICATION_MESSAGE_Counter Tag
            ByteReader.writeTag((short) 10247, auth_message, offset);

            //(2) AUTHENTICATION_MESSAGE_Counter Length
            ByteReader.writeLength((short) 2, auth_message, offset + 2);
            //(16) Value
            ByteReader.writeShort((short) this.counters[i], auth_message, offset + 4);

            offset += (4 + 2);
        }

        // Checks that the bytes written match the size computed up front. A mismatch, such as a
        // key handle block whose toBytes is shorter than size() plus 4, raises TlvException
        // instead of returning a partly filled array.
        if (offset != auth_message_length) {
            OnePassLogger.e(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
            OnePassLogger.d(EMPTY_STRING, ASMAccessDlgSDKHelper.decode(EMPTY_STRING), RegisterInfoColumns.unmask(EMPTY_STRING));
            throw new TlvException(ASMAccessDlgSDKHelper.decode(EMPTY_STRING));
        }

        OnePassLogger.d(EMPTY_STRING, RegisterInfoColumns.unmask(EMPTY_STRING), ASMAccessDlgSDKHelper.decode(EMPTY_STRING));

        return auth_message;
    }

    /**
     * Getters and setters hand arrays over by reference, so changing a returned array changes this
     * message and its next encoding.
     */
    public byte[] getHeader() {
        return this.header;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public Short[] getCounters() {
        return this.counters;
    }

    public Short getStatus() {
        return this.status;
    }

    public Byte getVersion() {
        return this.version;
    }

    public Short getCode() {
        return this.code;
    }

    public byte[] getExtension() {
        return this.extension;
    }

    public Short getCount() {
        return this.count;
    }

    public Short getKind() {
        return this.kind;
    }

    public Byte getMode() {
        return this.mode;
    }

    public KeyHandleBlock[] getEntries() {
        return this.entries;
    }

    public Short getFlags() {
        return this.flags;
    }

    public Integer getTimestamp() {
        return this.timestamp;
    }

    /**
     * Setters do no checking. Values are only checked by validate when encodedLength or encode
     * runs.
     */
    public void setHeader(byte buffer[]) {
        this.header = buffer;
    }

    public void setPayload(byte buffer[]) {
        this.payload = buffer;
    }

    public void setCounters(Short buffer[]) {
        this.counters = buffer;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    public void setVersion(Byte version) {
        this.version = version;
    }

    public void setCode(Short code) {
        this.code = code;
    }

    public void setExtension(byte[] extension) {
        this.extension = extension;
    }

    public void setCount(Short count) {
        this.count = count;
    }

    public void setKind(Short kind) {
        this.kind = kind;
    }

    public void setMode(Byte mode) {
        this.mode = mode;
    }

    public void setEntries(KeyHandleBlock[] entries) {
        this.entries = entries;
    }

    public void setFlags(Short flags) {
        this.flags = flags;
    }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Interleaves the helper-call results with each field value. Arrays go through
        // Arrays.toString, which prints null for an omitted extension or entries.
        return RegisterInfoColumns.unmask(EMPTY_STRING) + version +
                ASMAccessDlgSDKHelper.decode(EMPTY_STRING) + Arrays.toString(header) +
                RegisterInfoColumns.unmask(EMPTY_STRING) + code +
                ASMAccessDlgSDKHelper.decode(EMPTY_STRING) + mode +
                RegisterInfoColumns.unmask(EMPTY_STRING) + timestamp +
                ASMAccessDlgSDKHelper.decode(EMPTY_STRING) + count +
                RegisterInfoColumns.unmask(EMPTY_STRING) + kind +
                ASMAccessDlgSDKHelper.decode(EMPTY_STRING) + flags +
                RegisterInfoColumns.unmask(EMPTY_STRING) + status +
                ASMAccessDlgSDKHelper.decode(EMPTY_STRING) + Arrays.toString(extension) +
                RegisterInfoColumns.unmask(EMPTY_STRING) + Arrays.toString(entries) +
                ASMAccessDlgSDKHelper.decode(EMPTY_STRING) + Arrays.toString(payload) +
                RegisterInfoColumns.unmask(EMPTY_STRING) + Arrays.toString(counters) +
                ASMAccessDlgSDKHelper.decode(EMPTY_STRING);
    }
}
