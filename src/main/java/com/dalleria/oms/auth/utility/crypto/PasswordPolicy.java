/*
 * Sits on EnvelopeCodec's parseEnvelope and buildEnvelope to test or rewrite an envelope file, and
 * screens new passwords for weak patterns first. Public methods return 0 on success, -102 when
 * parseEnvelope yields null, and -401 to -405 from validatePattern. processFile runs in this
 * order: validate the password, read the file at the path plus a decoded suffix, parse it with the
 * oid, rebuild it with the password, then overwrite the file. processBytes keeps the latest
 * successful parse for getLastResult.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.priretec.fido.tlv.TlvParser;
import com.dalleria.oms.asm.db.RegisterInfoColumns;

import java.io.IOException;

public class PasswordPolicy extends EnvelopeCodec {
    static final String emptyPrefix = "";
    static final String emptySuffix = "";
    /**
     * Read once, when the class is loaded.
     */
    static final String systemProperty = System.getProperty(
            TlvParser.xorDecode(""));

    CryptoResult cachedResult;
    /**
     * Set only by processBytes on success; until then getLastResult throws ParseException.
     */
    CryptoResult lastResult = null;

    public int encryptWithString(byte[] password, String certificate_path)
            throws ParseException {
        String path = certificate_path;
        byte[] der = password;
        // Only tests whether parseEnvelope succeeds with the path's bytes in the platform default
        // charset; the result is discarded and nothing is written.
        CryptoResult result = parseEnvelope(der, path.getBytes());
        if (result == null) {
            return -102;
        } else {
            return 0;
        }
    }

    public int encryptFileName(String certificate_path, byte[] oid)
            throws ParseException, IOException {
        String file = certificate_path + RegisterInfoColumns.unmask("");
        // readFile returns an empty array for a missing file, so that failure shows up only
        // through what parseEnvelope does with it.
        byte[] der = CryptoUtil.readFile(file);

        CryptoResult result = parseEnvelope(der, oid);
        if (result == null) {
            return -102;
        } else {
            return 0;
        }
    }

    /**
     * Parses with oid, then rebuilds using the parsed certificate and signature with oidOrPass in
     * place of the protection value; returns null when parsing fails.
     */
    private byte[] processBlock(byte[] certificate, byte[] oid, byte[] oidOrPass)
            throws ParseException, IOException {
        CryptoResult cryptoResult = parseEnvelope(certificate, oid);
        if (cryptoResult == null)
            return null;

        return buildEnvelope(cryptoResult.getCertificate(), oidOrPass,
                cryptoResult.getSignature());
    }

    public int processFile(String certificate_path, byte[] oid,
                           byte[] password)
            throws ParseException, IOException {

        // Validation runs before any file access, so a rejected password leaves the file
        // untouched.
        int ret = validatePattern(password, password.length);
        if (ret < 0) {
            return ret;
        }

        String file = certificate_path + TlvParser.xorDecode("");
        byte[] certificate = CryptoUtil.readFile(file);

        DebugLog.dumpBytes(RegisterInfoColumns.unmask(""), certificate);

        byte[] data = processBlock(certificate, oid, password);

        if (data != null) {
            DebugLog.error(TlvParser.xorDecode("") +
                    file + RegisterInfoColumns.unmask(""));
            // append=false, so the rebuilt bytes replace the old file content.
            CryptoUtil.writeFile(file, data, false);
            return 0;
        } else {
            DebugLog.error(TlvParser.xorDecode(""));
            return -102;
        }
    }

    public byte[] processWithString(byte[] oid, String oidOrPass) throws ParseException {
        return processBytes(oid, oidOrPass.getBytes());
    }

    public byte[] processBytes(byte[] oid, byte[] oidOrPass) throws ParseException {
        CryptoResult result = parseEnvelope(oid, oidOrPass);
        if (result == null)
            return null;
        // A failed parse leaves the previous lastResult in place.
        lastResult = result;
        return result.getCertificate();
    }

    public CryptoResult getLastResult() throws ParseException {
        if (lastResult == null)
            throw new ParseException(TlvParser.xorDecode(""));
        return lastResult;
    }

    /**
     * Checks run in a fixed order and the first failure decides the code; "1111" returns -401
     * before any later check runs.
     */
    private int validatePattern(byte[] srcArr, int length) {
        if (checkAllSame(srcArr, length) < 0)
            return -401;
        if (checkSequence(srcArr, length) < 0)
            return -402;
        if (checkPairs(srcArr, length) < 0)
            return -403;
        if (checkCharClasses(srcArr, length) < 0)
            return -404;
        if (checkRepeats(srcArr, length) < 0)
            return -405;
        return 1;
    }

    private int checkAllSame(byte[] srcArr, int length) {
        // With length 0 or 1 the loop never runs and -1 is returned, so empty and one-byte
        // passwords are rejected as all-same.
        byte first = length > 0 ? srcArr[0] : 0;
        for (int i = 1; i < length; i++) {
            if (srcArr[i] != first) {
                return 1;
            }
        }
        return -1;
    }

    private int checkAscending(byte[] srcArr, int length) {
        for (int i = 1; i < length; i++) {
            // Allows '9' to wrap to '0', so "7890" counts as ascending; -1 means the whole run is
            // a sequence.
            if ((srcArr[i] == 0x30) && (srcArr[i - 1] == 0x39)) {
                continue;
            }
            if (srcArr[i] == srcArr[i - 1] + 1) {
                continue;
            }
            return 1;
        }
        return -1;
    }

    private int checkDescending(byte[] srcArr, int length) {
        for (int i = 1; i < length; i++) {
            // Allows '0' to wrap to '9', so "2109" counts as descending.
            if ((srcArr[i] == 0x39) && (srcArr[i - 1] == 0x30)) {
                continue;
            }
            if (srcArr[i] == srcArr[i - 1] - 1) {
                continue;
            }
            return 1;
        }
        return -1;
    }

    private int checkSequence(byte[] srcArr, int length) {
        if (checkAscending(srcArr, length) < 0)
            return -1;
        if (checkDescending(srcArr, length) < 0)
            return -1;
        return 1;
    }

    private int checkPairs(byte[] srcArr, int length) {
        // Odd lengths cannot be made of pairs, which also keeps i+1 within bounds below; "aabb"
        // returns -1 and leads to -403.
        if (length % 2 != 0)
            return 1;
        for (int i = 0; i < length; i += 2) {
            if (srcArr[i] != srcArr[i + 1]) {
                return 1;
            }
        }
        return -1;
    }

    private int countDigits(byte[] srcArr, int length) {
        int counts = 0;
        for (int i = 0; i < length; i++) {
            if ((srcArr[i] >= 0x30) && (srcArr[i] <= 0x39))
                counts++;
        }
        return counts;
    }

    private int countUpper(byte[] srcArr, int length) {
        int counts = 0;
        for (int i = 0; i < length; i++) {
            if ((srcArr[i] >= 0x41) && (srcArr[i] <= 0x5a))
                counts++;
        }
        return counts;
    }

    private int countLower(byte[] srcArr, int length) {
        int counts = 0;
        for (int i = 0; i < length; i++) {
            if ((srcArr[i] >= 0x61) && (srcArr[i] <= 0x7a))
                counts++;
        }
        return counts;
    }

    /**
     * Requires at least one ASCII digit (-1) and at least one ASCII letter (-2); validatePattern
     * maps both to -404.
     */
    private int checkCharClasses(byte[] srcArr, int length) {
        int digit = countDigits(srcArr, length);
        int upper = countUpper(srcArr, length);
        int lower = countLower(srcArr, length);
        if (digit == 0)
            return -1;
        if (upper == 0 && lower == 0)
            return -2;
        return 1;
    }

    private int checkComposition(byte[] srcArr, int length) {
        int digit = countDigits(srcArr, length);
        int uppers = countUpper(srcArr, length);
        int lowers = countLower(srcArr, length);
        if (digit + uppers + lowers != length)
            return -1;
        return 1;

    }

    private int checkRepeats(byte[] srcArr, int length) {
        int count = 0;
        // Logs the array length next to the length argument.
        DebugLog.error(RegisterInfoColumns.unmask("") +
                srcArr.length + TlvParser.xorDecode("") + length + RegisterInfoColumns.unmask(""));
        // Counts adjacent equal digit pairs across the whole password, overlapping: "1112" has 2
        // and passes, while "11113" has 3 and fails with -405.
        for (int i = 0; i < length - 1; i++) {
            if ((srcArr[i] >= 0x30) && (srcArr[i] <= 0x39)) {
                if ((srcArr[i + 1] >= 0x30) && (srcArr[i + 1] <= 0x39)) {
                    if (srcArr[i] == srcArr[i + 1])
                        count++;
                }
            }
        }
        if (count > 2)
            return -1;
        else
            return 1;
    }
}
