package com.sz.fspmobile.api;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Another app's content provider as the device holds it (the calendar, the contacts): one SQLite table per
 * URI path, with the columns the rows put into it.
 */
public class DeviceTables extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private String table(Uri uri) {
        String name = uri.getLastPathSegment();
        db.execSQL("create table if not exists " + name + " (_id integer primary key autoincrement)");
        return name;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        for (String column : values.keySet()) {
            // table_info reads the columns when run (a cached "select *" keeps those it was compiled with)
            try (Cursor c = db.rawQuery("select 1 from pragma_table_info(?) where name = ?", new String[] {table, column})) {
                if (c.getCount() == 0) db.execSQL("alter table " + table + " add column " + column);
            }
        }
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String table = table(uri);
        try {
            return db.query(table, projection, selection, args, null, null, order);
        } catch (RuntimeException noSuchColumn) {
            return new MatrixCursor(projection);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
