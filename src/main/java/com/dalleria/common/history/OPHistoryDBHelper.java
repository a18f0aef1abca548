package com.dalleria.common.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * History of passcodes per order, server, user and device: a passcode hash may be used again
 * for the period (in minutes) given by udpateInfo, counted from that call.
 */
public class OPHistoryDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "op_history.db";
    private static final String TABLE = "history";
    private static final String KEYS = "orderNumber = ? AND serverURL = ? AND userId = ? AND deviceId = ?";

    public OPHistoryDBHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (orderNumber TEXT, serverURL TEXT, userId TEXT, deviceId TEXT,"
                + " passcode TEXT, period INTEGER DEFAULT 0, updated INTEGER DEFAULT 0,"
                + " PRIMARY KEY (orderNumber, serverURL, userId, deviceId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public boolean isEnableSelect(String orderNumber, String serverURL, String userId, String deviceId, String passcode) {
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"period", "updated"},
                KEYS + " AND passcode = ?", args(orderNumber, serverURL, userId, deviceId, passcode), null, null, null)) {
            return c.moveToFirst() && System.currentTimeMillis() < c.getLong(1) + c.getLong(0) * 60000L;
        }
    }

    public void insert(String orderNumber, String serverURL, String userId, String deviceId, String passcode) {
        ContentValues values = new ContentValues();
        values.put("orderNumber", orderNumber == null ? "" : orderNumber);
        values.put("serverURL", serverURL == null ? "" : serverURL);
        values.put("userId", userId == null ? "" : userId);
        values.put("deviceId", deviceId == null ? "" : deviceId);
        values.put("passcode", passcode);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void udpateInfo(String orderNumber, String serverURL, String userId, String deviceId, int period) {
        ContentValues values = new ContentValues();
        values.put("period", period);
        values.put("updated", System.currentTimeMillis());
        getWritableDatabase().update(TABLE, values, KEYS, args(orderNumber, serverURL, userId, deviceId));
    }

    private static String[] args(String... values) {
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = values[i] == null ? "" : values[i];
        }
        return out;
    }
}
