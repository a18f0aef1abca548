/*
 * Opens the SQLite database PatternLockDB.db at schema version 3. It creates its table with one
 * statement on first use and runs one migration statement when upgrading from version 2. The SQL
 * text is produced at runtime by FilePropertyStore.xorDecode, and failures in the caught cases are
 * logged rather than rethrown.
 */
package com.priretec.lockmodule.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalleria.common.logger.OnePassLogger;

class PatternDbHelper extends SQLiteOpenHelper {
    public PatternDbHelper(Context context) {
        // Raising this version number makes existing databases pass through onUpgrade on their
        // next open.
        super(context, "PatternLockDB.db", null, 3);
        OnePassLogger.d("DBManager", FilePropertyStore.xorDecode(""), FilePropertyStore.xorDecode(""));
        OnePassLogger.d("DBManager", FilePropertyStore.xorDecode(""), FilePropertyStore.xorDecode(""));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        OnePassLogger.d("DBManager", FilePropertyStore.xorDecode(""), FilePropertyStore.xorDecode(""));

        // Any exception from table creation is caught and logged, so onCreate returns normally
        // even when the table was not created.
        try {
            db.execSQL(FilePropertyStore.xorDecode(""));
            OnePassLogger.i("DBManager", FilePropertyStore.xorDecode(""), FilePropertyStore.xorDecode(""));
        } catch (Exception e) {
            OnePassLogger.e("DBManager", FilePropertyStore.xorDecode(""), FilePropertyStore.xorDecode("") + e.getMessage());
            OnePassLogger.e("DBManager", FilePropertyStore.xorDecode(""), "filaed to generate DB Table");
        }

        OnePassLogger.d("DBManager", FilePropertyStore.xorDecode(""), FilePropertyStore.xorDecode(""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        OnePassLogger.d("DBManager", FilePropertyStore.xorDecode(""), FilePropertyStore.xorDecode(""));
        OnePassLogger.i("DBManager", FilePropertyStore.xorDecode(""), FilePropertyStore.xorDecode("") + oldVersion);
        OnePassLogger.i("DBManager", FilePropertyStore.xorDecode(""), FilePropertyStore.xorDecode("") + newVersion);
        // Only version-2 databases get the statement, so a version-1 database is marked upgraded
        // with no change. Only IllegalStateException is caught here.
        if (oldVersion == 2) {
            try {
                db.execSQL(FilePropertyStore.xorDecode(""));
            } catch (IllegalStateException e) {
                OnePassLogger.e("DBManager", FilePropertyStore.xorDecode(""), FilePropertyStore.xorDecode("") + e.getMessage());
            }
        }

        OnePassLogger.d("DBManager", FilePropertyStore.xorDecode(""), FilePropertyStore.xorDecode(""));
    }
}
