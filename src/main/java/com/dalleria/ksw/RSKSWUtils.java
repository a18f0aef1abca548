/*
 * Static helpers for a keystore module: text and binary conversions, SEED-CBC encryption with and
 * without PKCS#5 padding, date arithmetic on ASCII timestamps, file I/O, password rules,
 * keypad-data decryption and a device identifier. The pieces that decrypt keypad data chain
 * together: a masked constant is unmasked by xorWithKey, a second value is either copied or
 * stretched with PBKDF2 by deriveKey, and both feed SEED-CBC decryption. A process-wide translator
 * is held in a static field, set through setLanguage or setTranslator. getUniqueId needs
 * RSKSWShared.context to be set before it is called.
 */
package com.dalleria.ksw;

import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalleria.crypto.KSBase64;
import com.dalleria.crypto.KSHex;
import com.dalleria.crypto.KSNative;
import com.dalleria.crypto.KSPem;
import com.dalleria.crypto.KSPkcs5;
import com.dalleria.crypto.KSRand;
import com.dalleria.crypto.KSSeed;
import com.dalleria.crypto.KSSha2;
import com.dalleria.crypto.KSTranslator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public final class RSKSWUtils {


    /**
     * Encoding selectors for encode and decode; BINARY has no case in either switch, so passing it
     * reaches the default branch and throws the not-supported-encoding error.
     */
    public static final int RSKSW_ENCODING_BINARY = 0;
    public static final int RSKSW_ENCODING_HEXUP = 1;
    public static final int RSKSW_ENCODING_HEXLOW = 2;
    public static final int RSKSW_ENCODING_BASE64 = 3;
    public static final int RSKSW_ENCODING_PEMCERT = 4;


    /**
     * Language selectors read only by setLanguage.
     */
    public static final int TYPE_LANGUAGE_KR = 1;

    public static final int TYPE_LANGUAGE_US = 2;

    /**
     * Shared by every caller in the process; stays null until set, and getTranslator then fills in
     * KOREAN on first read.
     */
    private static KSTranslator translator = null;

    // Masked SEED key, unmasked with xorWithKey before use
    private static final byte[] MASKED_SEED_KEY = {};

    /**
     * Null data returns null before the encoding is checked, so an unsupported encoding throws
     * only for non-null input; both hex variants use the same decoder, so letter case in the input
     * is not selected by the constant.
     */
    public static byte[] decode(String data, int encoding) throws RSKSWException {
        byte[] dataDec = null;
        if (data != null) {
            switch (encoding) {
                case RSKSWUtils.RSKSW_ENCODING_HEXLOW:
                case RSKSWUtils.RSKSW_ENCODING_HEXUP:
                    dataDec = KSHex.decode(data);
                    break;
                case RSKSWUtils.RSKSW_ENCODING_PEMCERT:
                    dataDec = KSPem.decode(data);
                    break;
                case RSKSWUtils.RSKSW_ENCODING_BASE64:
                    dataDec = KSBase64.decode(data);
                    break;
                default:
                    throw new RSKSWException(RSKSWException.RSKSW_ERR_UTIL_NOT_SUPPORTED_ENCODING);
            }
        }

        return dataDec;
    }

    /**
     * Values other than the two language constants leave the current translator unchanged.
     */
    public static void setLanguage(int typeLanguage){
        if ( typeLanguage == TYPE_LANGUAGE_KR ){
            setTranslator(KSTranslator.KOREAN);
        }

        if ( typeLanguage == TYPE_LANGUAGE_US ){
            setTranslator(KSTranslator.ENGLISH);
        }
    }

    /**
     * Null input returns null without checking the encoding, matching decode; the Base64 branch
     * turns the encoder's bytes into a String with the platform default charset.
     */
    public static String encode(byte[] dataUnenc, int encoding) throws RSKSWException {
        String dataEnc = null;

        if (dataUnenc != null) {
            switch (encoding) {
                case RSKSWUtils.RSKSW_ENCODING_HEXLOW:
                    dataEnc = KSHex.encodeLower(dataUnenc);
                    break;
                case RSKSWUtils.RSKSW_ENCODING_HEXUP:
                    dataEnc = KSHex.encodeUpper(dataUnenc);
                    break;
                case RSKSWUtils.RSKSW_ENCODING_PEMCERT:
                    dataEnc = KSPem.encode("", dataUnenc);
                    break;
                case RSKSWUtils.RSKSW_ENCODING_BASE64:
                    dataEnc = new String(KSBase64.encode(dataUnenc));
                    break;
                    default:
                        throw new RSKSWException(RSKSWException.RSKSW_ERR_UTIL_NOT_SUPPORTED_ENCODING);
            }
        }

        return dataEnc;
    }

    /**
     * A fresh KSRand is created on every call, so no generator state is kept in this class.
     */
    public static byte[] genSecRandom(int randomLen) throws RSKSWException {
        return new KSRand().getRand(randomLen);
    }

    /**
     * Turns an ASCII digit timestamp into a day count so two dates can be subtracted by diffTime;
     * the digits are not validated, so any non-digit byte yields an arbitrary number.
     */
    public static int getTimeNum(byte[] time) {
        int timeNumber = 0;
        int year = 0;
        int month = 0;
        int day = 0;
        int i = 0;
        int bigMonthCount = 0;
        final int[] MonthTable = {};

        // A 15-byte value is read as a four-digit year, month and day; any other length is read as
        // a two-digit year, e.g. "250315..." gives year 25, month 3, day 15.
        if (time.length == 15) {
            year = ((time[0] - '0') * 1000) + ((time[1] - '0') * 100) + ((time[2] - '0') * 10) + ((time[3] - '0'));
            month = ((time[4] - '0') * 10) + ((time[5] - '0'));
            day = ((time[6] - '0') * 10) + ((time[7] - '0'));
        } else {
            year = ((time[0] - '0') * 10) + ((time[1] - '0'));
            month = ((time[2] - '0') * 10) + ((time[3] - '0'));
            day = ((time[4] - '0') * 10) + ((time[5] - '0'));
        }

        // Adds one day per four years, plus one more once the month is past February; for year 25
        // in March this gives 25/4 = 6, then 7.
        i = year / 4;
        if (month > 2) {
            bigMonthCount = i + 1;
        } else {
            bigMonthCount = i;
        }

        timeNumber = (year * 365) + MonthTable[month - 1] + day + bigMonthCount;

        return timeNumber;
    }

    /**
     * Returns null on any exception, whether from the cipher or from an array size that does not
     * fit, so callers cannot tell a wrong key from corrupt data.
     */
    public static byte[] decryptSeed(byte[] enc, byte[] key, byte[] iv) {
        byte[] keyEnv = null;
        KSSeed seed = null;
        int padding = 0;

        try {
            seed = new KSSeed();
            keyEnv = seed.CBCDecrypt(enc, key, iv);

            // Strip PKCS#5 padding
            padding = keyEnv[keyEnv.length - 1];
            // Only values up to one block of 16 are accepted; the padding bytes before the last
            // one are not compared, and a value of 0 returns the whole buffer.
            if (padding > 16) {
                return null;
            }
            byte[] removedPaddingKeyEnv = new byte[keyEnv.length - padding];
            System.arraycopy(keyEnv, 0, removedPaddingKeyEnv, 0, keyEnv.length - padding);
            return removedPaddingKeyEnv;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Padding is always 1 to 16 bytes: a 20-byte input gets 12 bytes of value 12 (32 total), and a
     * 32-byte input gets a full extra block of 16. A null plain throws before the try block.
     */
    public static byte[] encryptSeed(byte[] plain, byte[] key, byte[] iv) {
        byte[] encPlain = null;
        KSSeed seed = null;
        int padding = 16 - (plain.length % 16);
        byte[] paddedPlain = new byte[plain.length + padding];

        System.arraycopy(plain, 0, paddedPlain, 0, plain.length);

        for (int i = 0; i < padding; ++i) {
            paddedPlain[plain.length + i] = (byte) padding;
        }

        try {
            seed = new KSSeed();
            encPlain = seed.CBCEncrypt(paddedPlain, key, iv);
        } catch (RSKSWException e) {
            return null;
        }
        return encPlain;
    }

    /**
     * Returns the cipher output as-is; the caller removes any padding, and any exception becomes
     * null.
     */
    public static byte[] decryptSeedNoPadding(byte[] enc, byte[] key, byte[] iv) {
        byte[] plainText = null;
        KSSeed seed = null;

        try {
            seed = new KSSeed();
            plainText = seed.CBCDecrypt(enc, key, iv);
            return plainText;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Input must already be a whole number of 16-byte blocks, otherwise null is returned without
     * encrypting; an empty array passes this check.
     */
    public static byte[] encryptSeedNoPadding(byte[] plain, byte[] key, byte[] iv) {
        byte[] encPlain = null;
        KSSeed seed = null;
        if ((plain.length % 16) != 0) {
            return null;
        }

        try {
            seed = new KSSeed();
            encPlain = seed.CBCEncrypt(plain, key, iv);
        } catch (RSKSWException e) {
            return null;
        }
        return encPlain;
    }

    public static byte[] intToByte(int value) {
        byte[] ret = new byte[]{};

        return ret;
    }

    /**
     * False for null and for directories, since only regular files count.
     */
    public static boolean existFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile();
    }

    /**
     * An empty file returns null rather than an empty array; the content is taken from a single
     * read call into an array sized from the file length cast to int.
     */
    public static byte[] readFile(String path) throws IOException {
        if (path == null || path.length() == 0) {
            throw new IOException(RSKSWException.decodeString(""));
        }

        File file = new File(path);
        if (!file.exists()) {
            throw new IOException(KSSha2.decodeString(""));
        }

        int size = (int) file.length();
        if (size == 0) {
            return null;
        }

        byte[] file_data = new byte[size];
        FileInputStream fis = new FileInputStream(path);
        fis.read(file_data);
        fis.close();

        return file_data;
    }

    /**
     * The append flag chooses between adding to the end and overwriting; the stream is not closed
     * if write throws.
     */
    public static void saveFileAppend(String path, byte[] data, boolean append) throws IOException {
        FileOutputStream fos = null;
        fos = new FileOutputStream ( path, append);
        fos.write(data);
        fos.close();
    }

    /**
     * Always opens in append mode, so repeated saves to one path accumulate data instead of
     * replacing it.
     */
    public static void saveFile(String path, byte[] data) throws IOException {
        FileOutputStream fos = null;
        fos = new FileOutputStream(path, true);
        fos.write(data);
        fos.close();
    }

    /**
     * Writes only length bytes starting at offset, also in append mode.
     */
    public static void saveFile(String path, byte[] data, int offset, int length) throws IOException {
        FileOutputStream fos = null;
        fos = new FileOutputStream(path, true);
        fos.write(data, offset, length);
        fos.close();
    }

    /**
     * Removes one of two markers from the path, then either adds a suffix when the sibling file
     * exists, swaps one marker for another, or returns null; every marker and suffix comes from
     * decodeString.
     */
    public static String makeKeyFilePath(String path) {
        String newPath = null;
        if (path.contains(KSSha2.decodeString(""))) {
            newPath = path.replace(RSKSWException.decodeString(""), "");
        } else if (path.contains(KSSha2.decodeString(""))) {
            newPath = path.replace(RSKSWException.decodeString(""), "");
        } else {
            newPath = path;
        }

        File file = new File(newPath + KSSha2.decodeString(""));
        if (file.exists() && newPath.indexOf("") > -1) {
            return newPath + RSKSWException.decodeString("");
        }

        if (newPath.indexOf("") > -1) {
            if (newPath.contains(KSSha2.decodeString(""))) {
                return newPath.replace(RSKSWException.decodeString(""), KSSha2.decodeString(""));
            }
        } else {
            newPath = null;
        }

        return newPath;
    }

    /**
     * Follows the same steps as makeKeyFilePath with the roles of the two string decoders swapped,
     * but falls back to the stripped path instead of null when no candidate is built.
     */
    public static String makeCertFilePath(String path) {
        String newPath2 = null;
        String newPath = null;
        if (path.contains(RSKSWException.decodeString(""))) {
            newPath = path.replace(KSSha2.decodeString(""), "");
        } else if (path.contains(RSKSWException.decodeString(""))) {
            newPath = path.replace(KSSha2.decodeString(""), "");
        } else {
            newPath = path;
        }

        File file = new File(newPath + RSKSWException.decodeString(""));
        if (file.exists() && newPath.indexOf("") > -1) {
            newPath2 = newPath + KSSha2.decodeString("");
        } else {
            newPath2 = null;
            if (newPath.indexOf("") > -1) {
                if (newPath.contains(RSKSWException.decodeString(""))) {
                    newPath2 = newPath.replace(KSSha2.decodeString(""), RSKSWException.decodeString(""));
                }
            }
        }

        if (newPath2 == null) {
            return newPath;
        }
        return newPath2;
    }

    /**
     * Instance method, unlike the rest of the class, so it needs an RSKSWUtils object; the native
     * call fills a 50-byte buffer and returns how many bytes are used.
     */
    public String getSOVersion(){
        byte []result = new byte[50];
        int len = KSNative.getInstance().getVersion(result);
        return new String(result, 0, len);
    }

    public static void setTranslator(KSTranslator translator) {
        RSKSWUtils.translator = translator;
    }

    /**
     * Lazily defaults to KOREAN, so a caller never receives null from this getter.
     */
    public static KSTranslator getTranslator(){
        if(translator == null) {
            translator = KSTranslator.KOREAN;
        }
        return translator;
    }

    public static String getVersion(){
        return "";
    }

    /**
     * Returns at the first differing byte; a null argument throws NullPointerException.
     */
    public static boolean bytesCmp(byte[] data1, byte[] data2) {
        int len1 = 0;
        int len2 = 0;

        len1 = data1.length;
        len2 = data2.length;

        if (len1 != len2) {
            return false;
        }

        for (int i = 0; i < len1; i++) {
            if (data1[i] != data2[i])
                return false;
        }
        return true;
    }

    /**
     * A null asn returns false, while a null substring throws; a prefix longer than asn is
     * rejected before the loop.
     */
    public static boolean startsWith(byte[] asn, byte[] substring) {
        int i = 0;
        if (asn == null) {
            return false;
        }

        if (substring.length > asn.length) {
            return false;
        }

        for (i = 0; i < substring.length; i += 1) {
            if (substring[i] != asn[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * End minus start, so the result is negative when endDate is earlier; both arguments must use
     * a format getTimeNum accepts.
     */
    public static int diffTime(byte[] startDate, byte[] endDate) {
        return (getTimeNum(endDate) - getTimeNum(startDate));
    }

    /**
     * Zeroes the caller's array in place so secret bytes do not stay in memory; null is ignored.
     */
    public static void removeBytes(byte[] array) {
        if (array == null)
            return;

        for (int i = 0; i < array.length; i++) {
            array[i] = (byte) 0x00;
        }
    }

    /**
     * Out-of-range digit or radix returns '\0' instead of throwing; letters are lower case, e.g.
     * digit 11 in radix 16 gives 'b'.
     */
    public static char forDigit(int digit, int radix) {
        if ((digit >= radix) || (digit < 0)) {
            return '\0';
        }
        if ((radix < Character.MIN_RADIX) || (radix > Character.MAX_RADIX)) {
            return '\0';
        }

        if (digit < 10) {
            return (char) ('0' + digit);
        }
        return (char) ('a' - 10 + digit);
    }

    public static boolean isISOControl(char codePoint ) {
        // Optimized form of:
        //     (codePoint >= 0x00 && codePoint <= 0x1F) ||
        //     (codePoint >= 0x7F && codePoint <= 0x9F);
        return codePoint <= '\u009f' &&
                (codePoint <= '\u001f' || codePoint >= '\u007f');
    }

    /**
     * Never returns false: each failed rule throws its own error, checked in the order length (at
     * least 10), forbidden characters, letter, digit, special. For example "abc123!@#x" passes.
     * Bytes above 0x7F are negative in Java and fall into no class.
     */
    public static boolean isValidPassword(byte data[]) throws RSKSWException {
        boolean checkAlpha = false;
        boolean checkSpecial = false;
        boolean checkNum = false;

        if (data.length < 10) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PWD_SHORT_LENGTH);
        }

        for (byte b : data) {
            if ((b == '\'') || (b == '\\') || (b == '|') || (b == '\"')) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_PWD_UNAVAILABLE_CHAR);
            }

            if ((b >= 'a') && (b <= 'z')) {
                checkAlpha = true;
            }
            if ((b >= 'A') && (b <= 'Z')) {
                checkAlpha = true;
            }
            if ((b >= '0') && (b <= '9')) {
                checkNum = true;
            }
            // The four ranges together cover space and all printable ASCII punctuation.
            if ((b >= ' ') && (b <= '/')) {
                checkSpecial = true;
            }
            if ((b >= ':') && (b <= '@')) {
                checkSpecial = true;
            }
            if ((b >= '[') && (b <= '`')) {
                checkSpecial = true;
            }
            if ((b >= '{') && (b <= '~')) {
                checkSpecial = true;
            }
        }
        if (!checkAlpha) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PWD_NO_ALPHABET);
        }

        if (!checkNum) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PWD_NO_NUMERIC);
        }
        if (!checkSpecial) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PWD_NO_SPECIAL_CHAR);
        }

        return (checkNum && checkAlpha && checkSpecial);
    }

    /**
     * Decrypts encrypted keypad data with SEED-CBC and returns the plain bytes up to the first
     * zero byte. When iv is true the user data is copied as-is into the second cipher input;
     * otherwise it is stretched to 16 bytes by deriveKey.
     */
    public static byte[] getPasswdFromTranskeyEncData(byte[] userTranskeyEncData, byte[] enKeypadId, boolean iv) throws RSKSWException{
        byte[] data = null;
        KSSeed seed = new KSSeed();
        byte[] seedUserKeyIv = null;

        if(userTranskeyEncData == null || userTranskeyEncData.length == 0)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_MTRANKEY_RANDOM_IS_NULL);

        if(enKeypadId == null || enKeypadId.length == 0)
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);

        // The unmasked constant exists only in this local array and is zeroed in the finally
        // block.
        seedUserKeyIv = xorWithKey(MASKED_SEED_KEY);
        byte[] seedUserKey = null;
        if(iv) {
            seedUserKey = new byte[userTranskeyEncData.length];
            System.arraycopy(userTranskeyEncData, 0, seedUserKey, 0, userTranskeyEncData.length);
        } else {
            seedUserKey = deriveKey(userTranskeyEncData);
        }
        byte[] userKeypadIdplain = null;

        try{
           // Arguments follow the same order as decryptSeed uses for the cipher: data, key, IV.
           userKeypadIdplain = seed.CBCDecrypt(enKeypadId, seedUserKeyIv, seedUserKey);

            // Plain text ends at the first zero byte
            int keypadIdLen = 0;
            for(keypadIdLen = 0; keypadIdLen < userKeypadIdplain.length; keypadIdLen++){
                if(userKeypadIdplain[keypadIdLen] == 0)
                    break;
            }

            byte[] keypadIdData = new byte[keypadIdLen];
            System.arraycopy(userKeypadIdplain, 0, keypadIdData, 0, keypadIdLen);
            // The full plaintext buffer is wiped once the trimmed copy is taken.
            Arrays.fill(userKeypadIdplain, (byte) 0);
            data = keypadIdData;
        }catch(RSKSWException e){
            RSKSWLog.printStackTrace(e);
            throw new RSKSWException(RSKSWException.RSKSW_ERR_MTRANKEY_DECRYPT_FAILED);
        }finally{
            Arrays.fill(seedUserKeyIv, (byte) 0);
            Arrays.fill(seedUserKey, (byte) 0);
        }

        return data;
    }

    /**
     * Defaults to deriving the second cipher input with PBKDF2.
     */
    public static byte[] getPasswdFromTranskeyEncData(byte[] userTranskeyEncData, byte[] enKeypadId) throws RSKSWException{
        return getPasswdFromTranskeyEncData(userTranskeyEncData, enKeypadId ,false);
    }

    /**
     * The argument named salt is passed as the PBKDF2 password with a fixed salt, 1024 iterations
     * and a 16-byte result; a failure is swallowed and null is returned.
     */
    private static byte[] deriveKey(byte[] salt) {
        final int ITERATIONS = 1024;
        final int KEY_LENGTH = 16;
        final byte[] pbkdfSalt = {};
        byte[] dervied_key = null;
        KSPkcs5 kspkcs5 = new KSPkcs5();

        try{
            dervied_key = kspkcs5.PBKDF2(salt, pbkdfSalt, ITERATIONS, KEY_LENGTH);
        }catch(RSKSWException e){}
        return dervied_key;
    }

    // XORs the data with a repeating 16-byte key
    static byte[] xorWithKey(byte[] array){
        int index = 0;
        byte[] newArray = new byte[array.length];
        final byte[] key = {};

        for(int i = 0; i < array.length; i++){
            if(index >= 16)
                index = 0;
            newArray[i] = (byte) (array[i] ^ key[index]);
            index++;
        }

        return newArray;
    }

    /**
     * On Android Q and later, a random UUID is created once and persisted in the app data
     * directory, then read back on later calls. On O through P the IMEI is used, with MEID as
     * fallback, and written to that file only if absent. Older versions use getDeviceId. An empty
     * result on any branch falls back to a Settings.Secure value.
     */
    public static String getUniqueId() throws RSKSWException {
        String uniqueID = null;

        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File uuidFile = new File(RSKSWShared.context.getApplicationInfo().dataDir + KSSha2.decodeString(""));

                if(uuidFile.exists()){
                    BufferedReader buffer = new BufferedReader(new FileReader(uuidFile));
                    uniqueID = buffer.readLine();
                    buffer.close();
                }else{
                    uniqueID = UUID.randomUUID().toString();
                    FileWriter fw = new FileWriter(uuidFile);
                    fw.write(uniqueID);
                    fw.close();
                }
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TelephonyManager telephonyManager = (TelephonyManager) RSKSWShared.context.getSystemService(RSKSWException.decodeString(""));
                uniqueID = telephonyManager.getImei();

                if (uniqueID == null || uniqueID.length() == 0) {
                    uniqueID = telephonyManager.getMeid();
                }

                File uuidFile = new File(RSKSWShared.context.getApplicationInfo().dataDir + KSSha2.decodeString(""));
                if (!uuidFile.exists()) {
                    FileWriter fw = new FileWriter(uuidFile);
                    fw.write(uniqueID);
                    fw.close();
                }
            }else{
                TelephonyManager telephonyManager =
                    (TelephonyManager) RSKSWShared.context.getSystemService(RSKSWException.decodeString(""));

                uniqueID = telephonyManager.getDeviceId();
            }

            if(uniqueID == null || uniqueID.length() == 0){
                uniqueID = Settings.Secure.getString(RSKSWShared.context.getContentResolver(), KSSha2.decodeString(""));
            }
        } catch (SecurityException e){
            throw new RSKSWException(RSKSWException.RSKSW_ERR_ANDROID_PERM_DENIAL, e.getMessage());
        } catch (Exception e){
            throw new RSKSWException(RSKSWException.RSKSW_ERR_GET_UNIQUE_ID_FAILED);
        }

        return uniqueID;
    }

    //--------------------------------------------------------------------------------------------

    public static boolean isAsnPrefix(byte[] data) {
        byte[] derOctetString = {};
        byte[] derRsaPublicStart = {0x30, (byte) 0x82};

        if (startsWith(data, derOctetString))
            return true;
        if (startsWith(data, derRsaPublicStart))
            return true;
        return false;
    }

}
