/*
 * Names the registerinfotbl table and its seven columns, and reads each from a Cursor's current
 * row: the timestamp as a long and the other six as text. Each reader resolves the column by name
 * on every call and leaves the cursor position alone. The four label getters draw on
 * PngHeaderReader and AppLabels, and this class's own unmasking helper serves AuthIndexHolder and
 * AuthenticatorInfoColumns.
 */
package com.dalleria.oms.asm.db;

import android.database.Cursor;

import com.dalleria.oms.asm.AppLabels;
import com.dalleria.oms.auth.db.PngHeaderReader;

public class RegisterInfoColumns {
    public static final String aaidColumn = "aaid";
    public static final String keyIdColumn = "keyid";
    public static final String keyHandleColumn = "keyhandle";
    public static final String personaIdColumn = "personaid";
    public static final String appIdColumn = "appid";
    public static final String currentTimestampColumn = "currenttimestamp";
    public static final String callerIdColumn = "callerid";
    public static final String registerInfoTable = "registerinfotbl";

    /**
     * A -1 index from getColumnIndex means the query did not select the column, so every query
     * used with these readers needs all the columns it reads.
     */
    public static String readAaid(Cursor cursor) {
        int index = cursor.getColumnIndex(aaidColumn);
        return cursor.getString(index);
    }

    public static String readKeyId(Cursor cursor) {
        int index = cursor.getColumnIndex(keyIdColumn);
        return cursor.getString(index);
    }

    public static String readKeyHandle(Cursor cursor) {
        int index = cursor.getColumnIndex(keyHandleColumn);
        return cursor.getString(index);
    }

    public static String readPersonaId(Cursor cursor) {
        int index = cursor.getColumnIndex(personaIdColumn);
        return cursor.getString(index);
    }

    /**
     * The only numeric reader here; its long result matches the long timestamp field of
     * AuthRecord.
     */
    public static long readTimestamp(Cursor cursor) {
        int index = cursor.getColumnIndex(currentTimestampColumn);
        return cursor.getLong(index);
    }

    public static String readAppId(Cursor cursor) {
        int index = cursor.getColumnIndex(appIdColumn);
        return cursor.getString(index);
    }

    public static String readCallerId(Cursor cursor) {
        int index = cursor.getColumnIndex(callerIdColumn);
        return cursor.getString(index);
    }

    public static String getPersonaLabel() {
        return PngHeaderReader.xorDecode("");
    }

    public static String getKeyLabel() {
        return PngHeaderReader.xorDecode("");
    }

    public static String getDefaultCallerLabel() {
        return AppLabels.decodeString("");
    }

    public static String getDefaultAppLabel() {
        return AppLabels.decodeString("");
    }

    // Undoes the XOR mask, walking from the last character and alternating between two keys.
    public static String unmask(String string) {
        char[] chars = new char[string.length()];
        int i = chars.length - 1;
        while (i >= 0) {
            char c = string.charAt(i);
            int next = i - 1;
            // For a 2-char input, index 1 takes this first key and index 0 takes the second. i
            // then drops to -1, and the loop stops through its condition, not the break.
            chars[i] = (char) (c ^ 0x48);
            if (next < 0) {
                break;
            }
            i = next - 1;
            chars[next] = (char) (string.charAt(next) ^ 0x4c);
        }

        return new String(chars);
    }

    public static String decode(String s) { return unmask(s); }
}
