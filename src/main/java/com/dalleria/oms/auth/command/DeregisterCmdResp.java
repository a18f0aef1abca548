/*
 * Parses and builds a fixed ten-byte response: an outer tag and length header wrapping one inner
 * tag-length-value field that holds a short result code. parse checks each header field in order
 * and throws TlvException at the first mismatch, while toBytes writes the same layout from the
 * stored code. Both methods turn an IndexOutOfBoundsException into TlvException, so callers only
 * need to handle that one checked exception.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.ByteReader;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.store.SdCardReadWriter;
import com.dalleria.oms.auth.utility.crypto.MultiPrecisionModMath;

public class DeregisterCmdResp
{
    /**
     * Boxed so that an unset code can be told apart from zero; toBytes refuses to serialize while
     * it is null.
     */
    private Short resultCode;
    private static final String TAG = "DeregisterCmdResp";

    /**
     * Reads strictly by fixed offsets: outer tag at 0, outer length at 2, inner tag at 4, inner
     * length at 6 and the code at 8. Each failed check logs an error and then a debug line before
     * throwing.
     */
    public static DeregisterCmdResp parse(final byte[] array) throws TlvException
    {
        OnePassLogger.d(TAG, SdCardReadWriter.decodeXorString(""), MultiPrecisionModMath.decodeString(""));
        try
        {
            final DeregisterCmdResp deregisterCmdResp = new DeregisterCmdResp();
            if (array == null)
            {
                OnePassLogger.e(TAG, SdCardReadWriter.decodeXorString(""), MultiPrecisionModMath.decodeString(""));
                OnePassLogger.d(TAG, SdCardReadWriter.decodeXorString(""), MultiPrecisionModMath.decodeString(""));
                throw new TlvException();
            }
            // The outer tag must be 13828; checking it first rejects unrelated messages before
            // their length field is trusted.
            if (ByteReader.readWord(array, 0) != 13828)
            {
                OnePassLogger.e(TAG, SdCardReadWriter.decodeXorString(""), MultiPrecisionModMath.decodeString(""));
                OnePassLogger.d(TAG, SdCardReadWriter.decodeXorString(""), MultiPrecisionModMath.decodeString(""));
                throw new TlvException(SdCardReadWriter.decodeXorString(""));
            }
            // The outer length counts only what follows the four header bytes, so a ten-byte array
            // must declare 6 here: 6 + 4 = 10. Trailing bytes or missing bytes both fail this
            // check.
            if (ByteReader.readLength(array, 2) + 4 != array.length)
            {
                OnePassLogger.e(TAG, MultiPrecisionModMath.decodeString(""), SdCardReadWriter.decodeXorString(""));
                OnePassLogger.d(TAG, MultiPrecisionModMath.decodeString(""), SdCardReadWriter.decodeXorString(""));
                throw new TlvException(MultiPrecisionModMath.decodeString(""));
            }
            if (ByteReader.readWord(array, 4) != 10248)
            {
                OnePassLogger.e(TAG, SdCardReadWriter.decodeXorString(""), MultiPrecisionModMath.decodeString(""));
                OnePassLogger.d(TAG, SdCardReadWriter.decodeXorString(""), MultiPrecisionModMath.decodeString(""));
                throw new TlvException(SdCardReadWriter.decodeXorString(""));
            }
            // Only a two-byte value is accepted, which together with the fixed offsets puts the
            // code at bytes 8 and 9.
            if (ByteReader.readLength(array, 6) != 2)
            {
                OnePassLogger.e(TAG, MultiPrecisionModMath.decodeString(""), SdCardReadWriter.decodeXorString(""));
                OnePassLogger.d(TAG, MultiPrecisionModMath.decodeString(""), SdCardReadWriter.decodeXorString(""));
                throw new TlvException(MultiPrecisionModMath.decodeString(""));
            }
            deregisterCmdResp.setResultCode(ByteReader.readShort(array, 8));
            OnePassLogger.d(TAG, SdCardReadWriter.decodeXorString(""), MultiPrecisionModMath.decodeString(""));
            return deregisterCmdResp;
        }
        catch (IndexOutOfBoundsException ex)
        {
            OnePassLogger.e(TAG, SdCardReadWriter.decodeXorString(""), MultiPrecisionModMath.decodeString("") + ex.getMessage());
            OnePassLogger.e(TAG, SdCardReadWriter.decodeXorString(""), MultiPrecisionModMath.decodeString(""));
            OnePassLogger.d(TAG, SdCardReadWriter.decodeXorString(""), MultiPrecisionModMath.decodeString(""));
            throw new TlvException(SdCardReadWriter.decodeXorString(""));
        }
    }

    /**
     * Writes ten bytes using the same offsets and constants that parse checks, with the outer
     * length fixed at 6 for the six bytes after the header.
     */
    public byte[] toBytes() throws TlvException
    {
        OnePassLogger.d(TAG, MultiPrecisionModMath.decodeString(""), SdCardReadWriter.decodeXorString(""));
        try
        {
            // A missing code is rejected with TlvException rather than written as a default value.
            if (this.resultCode == null)
            {
                OnePassLogger.e(TAG, MultiPrecisionModMath.decodeString(""), SdCardReadWriter.decodeXorString(""));
                OnePassLogger.d(TAG, MultiPrecisionModMath.decodeString(""), SdCardReadWriter.decodeXorString(""));
                throw new TlvException(MultiPrecisionModMath.decodeString(""));
            }
            final byte[] array = new byte[10];
            ByteReader.writeWord((short)13828, array, 0);
            ByteReader.writeShort((short)6, array, 2);
            ByteReader.writeWord((short)10248, array, 4);
            ByteReader.writeShort((short)2, array, 6);
            ByteReader.writeValue((short)this.resultCode, array, 8);
            OnePassLogger.d(TAG, SdCardReadWriter.decodeXorString(""), MultiPrecisionModMath.decodeString(""));
            return array;
        }
        catch (IndexOutOfBoundsException ex)
        {
            OnePassLogger.e(TAG, SdCardReadWriter.decodeXorString(""), MultiPrecisionModMath.decodeString("") + ex.getMessage());
            OnePassLogger.e(TAG, SdCardReadWriter.decodeXorString(""), MultiPrecisionModMath.decodeString(""));
            OnePassLogger.d(TAG, SdCardReadWriter.decodeXorString(""), MultiPrecisionModMath.decodeString(""));
            throw new TlvException(SdCardReadWriter.decodeXorString(""));
        }
    }

    public Short getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(final Short resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        // String concatenation prints null here when no code has been set.
        return MultiPrecisionModMath.decodeString("") + this.resultCode + SdCardReadWriter.decodeXorString("");
    }
}
