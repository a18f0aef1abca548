package com.priretec.lockmodule.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priretec.lockmodule.pattern.info.PatternData;

/**
 * 패턴 정보를 SQLite DB(PatternLockDB.db)에 저장하는 저장소.
 * 테이블은 PatternDbHelper 가 만든다.
 */
public class DbPatternStore {
    private static final String TABLE = "PatternInfo";
    private final PatternDbHelper helper;

    public DbPatternStore(Context context) {
        helper = new PatternDbHelper(context);
    }

    public static String decodeString(String s) { return s; }
    public static String decodeText(String s) { return s; }

    private PatternData query(String column, String value) {
        Cursor c = null;
        try {
            c = helper.getReadableDatabase().query(TABLE, null, column + "=?", new String[] { value }, null, null, null);
            if (!c.moveToFirst()) {
                return null;
            }
            return new PatternData(c.getInt(c.getColumnIndexOrThrow(PatternData.KEY_INDEX)),
                    c.getString(c.getColumnIndexOrThrow(PatternData.KEY_ID)),
                    c.getString(c.getColumnIndexOrThrow(PatternData.KEY_HASH)),
                    c.getString(c.getColumnIndexOrThrow(PatternData.KEY_SR)),
                    c.getInt(c.getColumnIndexOrThrow(PatternData.KEY_WRONG)),
                    c.getString(c.getColumnIndexOrThrow(PatternData.KEY_TIME)),
                    c.getString(c.getColumnIndexOrThrow(PatternData.KEY_RESOLVE1)),
                    c.getString(c.getColumnIndexOrThrow(PatternData.KEY_RESOLVE2)),
                    c.getString(c.getColumnIndexOrThrow(PatternData.KEY_RESOLVE3)));
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public PatternData getPattern(int index) {
        return query(PatternData.KEY_INDEX, String.valueOf(index));
    }

    public PatternData getPatternByKey(String key) {
        return query(PatternData.KEY_ID, key);
    }

    public boolean hasPattern(int index) {
        return getPattern(index) != null;
    }

    public boolean hasPatternByKey(String key) {
        return getPatternByKey(key) != null;
    }

    public int getPatternCount() {
        Cursor c = null;
        try {
            c = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, null);
            return c.getCount();
        } catch (Exception e) {
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public boolean savePattern(PatternData p) {
        SQLiteDatabase db;
        try {
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(PatternData.KEY_INDEX, p.getIndex());
        values.put(PatternData.KEY_ID, p.getId());
        values.put(PatternData.KEY_HASH, p.getHash());
        values.put(PatternData.KEY_SR, p.getSr());
        values.put(PatternData.KEY_WRONG, p.getWrongCount());
        values.put(PatternData.KEY_TIME, p.getTime());
        values.put(PatternData.KEY_RESOLVE1, p.getResolve1());
        values.put(PatternData.KEY_RESOLVE2, p.getResolve2());
        values.put(PatternData.KEY_RESOLVE3, p.getResolve3());
        db.beginTransactionWithListener(new TransactionListener(this));
        try {
            db.delete(TABLE, PatternData.KEY_INDEX + "=?", new String[] { String.valueOf(p.getIndex()) });
            boolean ok = db.insert(TABLE, null, values) != -1;
            if (ok) {
                db.setTransactionSuccessful();
            }
            return ok;
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    private boolean delete(String column, String value) {
        try {
            return helper.getWritableDatabase().delete(TABLE, column + "=?", new String[] { value }) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean deletePattern(int index) {
        return delete(PatternData.KEY_INDEX, String.valueOf(index));
    }

    public boolean deletePatternByKey(String key) {
        return delete(PatternData.KEY_ID, key);
    }

    public void close() {
        helper.close();
    }
}
