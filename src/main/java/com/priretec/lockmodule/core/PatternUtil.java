/*
 * Static helpers for the pattern lock. They resolve a device identifier from the default
 * SharedPreferences with a fallback to ASMUtility, hash bytes with MessageDigest, convert chars or
 * a String to bytes, and overwrite arrays in place. getDeviceId reads through loadSharedString;
 * the other helpers stand alone and keep no state.
 */
package com.priretec.lockmodule.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.priretec.lockmodule.LockStrings;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.ASMUtility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class PatternUtil {
    private static final String SIMPLE_NAME = PatternUtil.class.getSimpleName();
    private static final String LOG_TAG = "Utillity";
    private static final String DEVICE_ID_KEY = "onepass_pattern_deviceid";
    private static final String SIM_SERIAL_KEY = "onepass_sdk_simserail";
    private static final String PIN_IMEI_KEY = "onepass_pin_imei";

    public PatternUtil() {
    }

    /**
     * Returns the stored identifier Base64-encoded with NO_WRAP, so the result has no line breaks,
     * taking its bytes in the platform default charset. When the preference is missing or empty,
     * the identifier comes from ASMUtility.getDeviceID and is not encoded here.
     */
    public static byte[] getDeviceId(Context context) {
        OnePassLogger.d("Utillity", PatternMessages.decodeString(""), LockStrings.M(""));
        String deviceID = loadSharedString("onepass_pattern_deviceid", context);
        if (deviceID != null && !deviceID.isEmpty()) {
            OnePassLogger.i("Utillity", PatternMessages.decodeString(""), LockStrings.M(""));
            OnePassLogger.d("Utillity", PatternMessages.decodeString(""), LockStrings.M(""));
            return Base64.encode(deviceID.getBytes(), Base64.NO_WRAP);
        } else {
            OnePassLogger.d("Utillity", PatternMessages.decodeString(""), LockStrings.M(""));
            return ASMUtility.getDeviceID(context);
        }
    }

    /**
     * Hashes the whole input with the algorithm named through LockStrings. It returns null if that
     * algorithm is unavailable, so callers must check for null.
     */
    public static byte[] digest(byte[] resource) {
        OnePassLogger.d("Utillity", LockStrings.M(""), PatternMessages.decodeString(""));

        try {
            MessageDigest messageDigest = MessageDigest.getInstance(LockStrings.M(""));
            messageDigest.update(resource);
            OnePassLogger.d("Utillity", PatternMessages.decodeString(""), LockStrings.M(""));
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e("Utillity", PatternMessages.decodeString(""), LockStrings.M("") + e.getMessage());
            OnePassLogger.d("Utillity", PatternMessages.decodeString(""), LockStrings.M(""));
            return null;
        }
    }

    private static void saveSharedString(String key, String value, Context context) {
        OnePassLogger.d("Utillity", LockStrings.M(""), PatternMessages.decodeString(""));
        OnePassLogger.i("Utillity", LockStrings.M(""), PatternMessages.decodeString("") + key);
        OnePassLogger.i("Utillity", LockStrings.M(""), PatternMessages.decodeString("") + value);
        // commit() writes synchronously on the calling thread and applies the edit before
        // returning.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
        OnePassLogger.d("Utillity", LockStrings.M(""), PatternMessages.decodeString(""));
    }

    private static String loadSharedString(String key, Context context) {
        OnePassLogger.i("Utillity", LockStrings.M(""), PatternMessages.decodeString("") + key);
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key yields an empty string, which getDeviceId treats the same as no stored
        // identifier.
        String value = "";
        if (preference.contains(key)) {
            value = preference.getString(key, "");
        }

        OnePassLogger.i("Utillity", LockStrings.M(""), PatternMessages.decodeString("") + value);
        return value;
    }

    /**
     * Keeps only the low 8 bits of each char, so 'é' (U+00E9) becomes 0xE9 and U+4E2D becomes
     * 0x2D. The output has the same length as the input.
     */
    public static byte[] charsToBytes(char[] array) {
        byte[] copy = new byte[array.length];

        for (int i = 0; i < array.length; ++i) {
            copy[i] = (byte) array[i];
        }

        return copy;
    }

    public static byte[] stringToBytes(String strin) {
        byte[] tmp = null;

        // Any exception, such as an unsupported encoding name or a null input, is swallowed and
        // null is returned.
        try {
            tmp = strin.getBytes(PatternMessages.decodeString(""));
        } catch (Exception e) {
            // encoding failure yields null
        }

        return tmp;
    }

    /**
     * Zeroes the array in place and ignores null.
     */
    public static void wipeBytes(byte[] array) {
        if (array != null) {
            Arrays.fill(array, (byte) 0);
        }

    }

    /**
     * Overwrites every char with 'C' in place and ignores null.
     */
    public static void wipeChars(char[] array) {
        if (array != null) {
            Arrays.fill(array, 'C');
        }

    }
}
