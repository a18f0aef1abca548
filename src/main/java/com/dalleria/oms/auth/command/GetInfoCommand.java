/*
 * Builds and checks a four-byte message made only of tag 13313 and a zero length, with no value.
 * createRequest writes it, and verify accepts an array only if it has exactly that size, tag and
 * length, throwing TlvException otherwise.
 */
package com.dalleria.oms.auth.command;

import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.ByteReader;
import com.priretec.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.auth.util.ByteArrayLabels;

public class GetInfoCommand {
    private static final String TAG = "GetInfoCmd";

    /**
     * Allocates a new array on each call, so callers may modify the result freely.
     */
    public static byte[] createRequest() throws TlvException {
        OnePassLogger.d(TAG, ByteArrayLabels.unscramble(""), ASMAccessDlgSDKHelper.unscramble(""));
        // tag and zero length, no value
        byte[] data = new byte[4];
        ByteReader.writeTag((short) 13313, data, 0);
        ByteReader.writeLength((short) 0, data, 2);
        OnePassLogger.d(TAG, ByteArrayLabels.unscramble(""), ASMAccessDlgSDKHelper.unscramble(""));
        return data;
    }

    /**
     * The size check sits outside the try, so a wrong-sized array is rejected before any read. The
     * method never returns false, because each failure throws.
     */
    public static boolean verify(byte[] r) throws TlvException {
        OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.unscramble(""), ByteArrayLabels.unscramble(""));
        if (r.length != 4) {
            OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.unscramble(""), ByteArrayLabels.unscramble(""));
            OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.unscramble(""), ByteArrayLabels.unscramble(""));
            throw new TlvException(ASMAccessDlgSDKHelper.unscramble(""));
        }
        try {
            if (ByteReader.readShort(r, 0) != 13313) {
                OnePassLogger.e(TAG, ByteArrayLabels.unscramble(""), ASMAccessDlgSDKHelper.unscramble(""));
                OnePassLogger.d(TAG, ByteArrayLabels.unscramble(""), ASMAccessDlgSDKHelper.unscramble(""));
                throw new TlvException(ByteArrayLabels.unscramble(""));
            }
            if (ByteReader.readLength(r, 2) != 0) {
                OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.unscramble(""), ByteArrayLabels.unscramble(""));
                OnePassLogger.d(TAG, ASMAccessDlgSDKHelper.unscramble(""), ByteArrayLabels.unscramble(""));
                throw new TlvException(ASMAccessDlgSDKHelper.unscramble(""));
            }
            return true;
        } catch (TlvException e) {
            OnePassLogger.e(TAG, ByteArrayLabels.unscramble(""),
                    new StringBuilder().insert(0, ASMAccessDlgSDKHelper.unscramble(""))
                    .append(e.getMessage()).toString());
            OnePassLogger.e(TAG, ByteArrayLabels.unscramble(""), ASMAccessDlgSDKHelper.unscramble(""));
            OnePassLogger.d(TAG, ByteArrayLabels.unscramble(""), ASMAccessDlgSDKHelper.unscramble(""));
            throw e;
        }
    }
}
