/*
 * Names the authenticator table and its columns, and reads single values from an Android Cursor
 * row. Each reader looks up the column index by the constant's name, then reads with the getter
 * that matches the stored type. So the cursor must already be on a row, and its query must include
 * that column. getStatement and getOtherStatement take no cursor and only forward a helper call.
 */
package com.dalleria.oms.auth.db;

import android.database.Cursor;

import com.dalleria.oms.asm.context.LockStatusContext;

public class AuthenticatorTable {
    /**
     * Every reader finds its column by these strings, so each must match a column name in the
     * result the cursor came from.
     */
    public static final String MATCHER_PROTECTION_COLUMN = "matcherprotection";
    public static final String ATTEST_SURROGATE_COLUMN = "attestsurrogate";
    public static final String AUTHENTICATOR_VERSION_COLUMN = "authenticatorversion";
    public static final String MAX_KEY_HANDLES_COLUMN = "maxkeyhandles";
    /**
     * Names the table itself, not a column, so no reader here uses it.
     */
    public static final String TABLE_NAME = "authenticatortbl";
    public static final String ATTEST_FULL_COLUMN = "attestfull";
    public static final String PUBLIC_KEY_ALG_COLUMN = "publickeyalg";
    public static final String WRAP_KEY_COLUMN = "wrapkey";
    public static final String AAID_COLUMN = "aaid";
    public static final String CONTENT_TYPE_COLUMN = "contenttype";
    public static final String REG_COUNTER_COLUMN = "regcounter";
    public static final String ATTEST_PRIV_KEY_COLUMN = "attestprivkey";
    public static final String KEY_PROTECTION_COLUMN = "keyprotection";
    public static final String AUTHENTICATION_ALG_COLUMN = "authenticationalg";
    public static final String USER_VERIFICATION_COLUMN = "userverification";
    public static final String AUTHENTICATOR_TYPE_COLUMN = "authenticatortype";
    public static final String TC_DISPLAY_COLUMN = "tcdisplay";
    public static final String AUTHENTICATOR_INDEX_COLUMN = "authenticatorindex";

    public static byte[] getAaid(final Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(AAID_COLUMN));
    }

    /**
     * Flag-like columns come back as raw ints; nothing in this class maps them to booleans.
     */
    public static int getAttestFull(final Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(ATTEST_FULL_COLUMN));
    }

    public static int getAttestSurrogate(final Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(ATTEST_SURROGATE_COLUMN));
    }

    public static byte[] getAttestPrivKey(final Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(ATTEST_PRIV_KEY_COLUMN));
    }

    public static short getAuthenticationAlg(final Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(AUTHENTICATION_ALG_COLUMN));
    }

    /**
     * The column is stored as a blob and reduced to its first byte, so it must hold at least one
     * byte. An empty blob throws ArrayIndexOutOfBoundsException, and a null result from getBlob
     * throws NullPointerException.
     */
    public static byte getAuthenticatorIndex(final Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(AUTHENTICATOR_INDEX_COLUMN))[0];
    }

    public static short getAuthenticatorType(final Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(AUTHENTICATOR_TYPE_COLUMN));
    }

    public static short getAuthenticatorVersion(final Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(AUTHENTICATOR_VERSION_COLUMN));
    }

    public static byte[] getContentType(final Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(CONTENT_TYPE_COLUMN));
    }

    /**
     * Neither statement accessor reads table data; each returns only what its helper gives for the
     * argument passed here.
     */
    public static String getStatement() {
        return KeyInfoReader.xorDecode("");
    }

    public static String getOtherStatement() {
        return LockStatusContext.unscrambleString("");
    }

    public static short getKeyProtection(final Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(KEY_PROTECTION_COLUMN));
    }

    public static short getMatcherProtection(final Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(MATCHER_PROTECTION_COLUMN));
    }

    /**
     * Uses the same first-byte read as getAuthenticatorIndex, so the same non-empty rule holds. A
     * stored byte above 127 comes back negative, because Java bytes are signed: 200 reads as -56.
     */
    public static byte getMaxKeyHandles(final Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(MAX_KEY_HANDLES_COLUMN))[0];
    }

    public static short getPublicKeyAlg(final Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(PUBLIC_KEY_ALG_COLUMN));
    }

    /**
     * Read as an int from the current row; this class never writes or increments it.
     */
    public static int getRegCounter(final Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(REG_COUNTER_COLUMN));
    }

    public static short getTcDisplay(final Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(TC_DISPLAY_COLUMN));
    }

    public static int getUserVerification(final Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(USER_VERIFICATION_COLUMN));
    }

    /**
     * Returns the blob exactly as the cursor gives it; no length is checked here.
     */
    public static byte[] getWrapKey(final Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(WRAP_KEY_COLUMN));
    }
}
