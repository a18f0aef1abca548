/*
 * Names the configuration table and its columns, and reads values from the current Cursor row by
 * column name. getVersion and getOldVersion return the fixed numbers 1 and 0. The two statement
 * accessors take no cursor and only forward a helper call.
 */
package com.dalleria.oms.auth.db;

import android.database.Cursor;

import com.dalleria.oms.asm.db.KeyMaterial;

public class ConfigTable {
    public static final String TABLE_NAME = "configtble";

    public static final String AAID_COLUMN = "aaid";
    public static final String TOKEN_LIFETIME_COLUMN = "tokenlifetime";
    public static final String USER_VERIFY_COLUMN = "userverify";
    public static final String PASSCODE_COLUMN = "passcode";
    public static final String TOKEN_VALUE_COLUMN = "tokenvalue";
    public static final String TOKEN_CREATION_COLUMN = "tokencreationtime";

    public static String getStatement() {
        return KeyInfoReader.xorDecode("");
    }

    public static String getOtherStatement() {
        return KeyMaterial.unmask("");
    }

    /**
     * Constant; nothing here reads the version from the database.
     */
    public static int getVersion() {
        return 1;
    }

    public static int getOldVersion() {
        return 0;
    }

    public static byte[] getAaid(final Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(AAID_COLUMN));
    }

    public static byte[] getPasscode(final Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(PASSCODE_COLUMN));
    }

    /**
     * Read as a long, unlike the int lifetime column. This class does not fix the units of either
     * value.
     */
    public static long getTokenCreationTime(final Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex(TOKEN_CREATION_COLUMN));
    }

    public static int getTokenLifetime(final Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(TOKEN_LIFETIME_COLUMN));
    }

    /**
     * Returned as stored, with no check on its length.
     */
    public static byte[] getTokenValue(final Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(TOKEN_VALUE_COLUMN));
    }

    /**
     * Read as a raw int; no mapping to a boolean or enum happens here.
     */
    public static int getUserVerify(final Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(USER_VERIFY_COLUMN));
    }
}
