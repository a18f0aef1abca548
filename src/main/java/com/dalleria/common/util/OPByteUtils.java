/*
 * Static helpers for byte arrays: zero-filling, emptiness checks, whole-array copy, content
 * comparison and conversion to a digit string through a sixteen-entry table.
 */
package com.dalleria.common.util;

import com.dalleria.common.logger.RSLogger;
import com.dalleria.common.StringTable;

import java.util.Arrays;

public class OPByteUtils {

    public static void initByteArray(byte[] bArr) {
        if (bArr != null) {
            Arrays.fill(bArr, (byte) 0);
        }
    }

    public static boolean isEmptyByteArray(byte[] bArr) {
        return bArr == null || bArr.length <= 0;
    }

    public static boolean isEmptyString(String str) {
        return str == null || str.isEmpty();
    }

    public static void copyByteArray(byte[] bArr, byte[] bArr2) {
        // Copies all of the source into the start of the destination, which must be at least as
        // long; a null source throws NullPointerException.
        System.arraycopy(bArr, 0, bArr2, 0, bArr.length);
    }

    public static boolean compareByteArray(byte[] bArr, byte[] bArr2) {
        return Arrays.equals(bArr, bArr2);
    }

    public static String byteArrayToHexString(byte[] bArr) {
        if (bArr == null || bArr.length <= 0) {
            return null;
        }
        // Entry n is the digit written for nibble value n.
        String[] strArr = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", RSLogger.unscrambleString(""), StringTable.decode(""), RSLogger.unscrambleString(""), StringTable.decode(""), RSLogger.unscrambleString(""), StringTable.decode("")};
        StringBuffer stringBuffer = new StringBuffer(bArr.length * 2);
        for (int i = 0; i < bArr.length; i++) {
            // Masking with 240 drops the sign extension of negative bytes; byte 0x3C gives entries
            // 3 then 12, high nibble first.
            stringBuffer.append(strArr[(bArr[i] & 240) >>> 4]);
            stringBuffer.append(strArr[bArr[i] & 15]);
        }
        return new String(stringBuffer);
    }
}
