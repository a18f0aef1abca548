/*
 * Names the configtbl table with its authindex column and reads that column from a Cursor's
 * current row as a short. It also exposes three label strings that come from KeyMaterial.unmask
 * and SocketClient.xorString.
 */
package com.dalleria.oms.asm.db;

import android.database.Cursor;

import com.dalleria.oms.auth.utility.crypto.SocketClient;

public class ConfigTable {
    public static final String configTable = "configtbl";
    public static final String authIndexColumn = "authindex";

    public static short readAuthIndex(Cursor cursor) {
        int index = cursor.getColumnIndex(authIndexColumn);
        return cursor.getShort(index);
    }

    public static String getColumnLabel() {
        return KeyMaterial.unmask("");
    }

    public static String getTableLabel() {
        return SocketClient.xorString("");
    }

    public static String getDefaultTableLabel() {
        return SocketClient.xorString("");
    }
}
