/*
 * Names the certificate table with its seq, cert and aaid columns, and reads them from the current
 * Cursor row by column name. The two statement accessors take no cursor and only forward a helper
 * call.
 */
package com.dalleria.oms.auth.db;

import android.database.Cursor;

import com.dalleria.oms.auth.command.RegisterCmdResp;
import com.dalleria.oms.auth.utility.crypto.MultiPrecisionModMath;

public class CertTable {
    public static final String TABLE_NAME = "certtble";
    public static final String SEQ_COLUMN = "seq";
    public static final String CERT_COLUMN = "cert";
    public static final String AAID_COLUMN = "aaid";

    public static byte[] getAaid(final Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(AAID_COLUMN));
    }

    public static byte[] getCert(final Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(CERT_COLUMN));
    }

    public static String getOtherStatement() {
        return MultiPrecisionModMath.decodeText("");
    }

    public static String getStatement() {
        return RegisterCmdResp.decodeLabel("");
    }

    /**
     * Like the other readers, this needs the cursor on a row whose query includes the seq column.
     */
    public static int getSeq(final Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(SEQ_COLUMN));
    }
}
