package com.sz.fspmobile.api;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Another app's content provider as the device holds it (the calendar, the contacts, the media store): one
 * SQLite table per URI path, with the columns the rows put into it; a URI ending in a number is that row, and
 * a row's file is the one its "_data" column names.
 */
public class DeviceTables extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private static boolean isRow(Uri uri) {
        return uri.getLastPathSegment().matches("\\d+");
    }

    private String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        String name = path.get(path.size() - (isRow(uri) ? 2 : 1));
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
        if (isRow(uri)) selection = DatabaseUtils.concatenateWhere(selection, "_id = " + ContentUris.parseId(uri));
        try {
            return db.query(table, projection, selection, args, null, null, order);
        } catch (RuntimeException noSuchColumn) {
            return new MatrixCursor(projection);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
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
