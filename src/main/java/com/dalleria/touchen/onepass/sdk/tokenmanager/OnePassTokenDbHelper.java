/*
 * Stores token records in a local SQLite table through Android's SQLiteOpenHelper, with insert,
 * lookup, update and delete keyed by a single value. Once its input passes the checks, every data
 * method opens its own readable or writable handle. It then runs one statement against tableName,
 * closes the handle and returns the platform's result, so callers need no prior open step and no
 * connection is shared between calls. Column names, the create statement and the query text are
 * assembled from decodeString results joined around tableName. Input checks run before any
 * database access and report failure through ERROR_CODE or an empty string.
 */
package com.dalleria.touchen.onepass.sdk.tokenmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priretec.fido.uaf.processor.AuthPubKey;
import com.priretec.fido.uaf.protocol.AttestationCertificateChain;
import com.dalleria.common.logger.OnePassLogger;

public class OnePassTokenDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "onepass_token.db";
    /**
     * Table used by onCreate and by every insert, select, update and delete; it is held per
     * instance, unlike the static ERROR_CODE.
     */
    private String tableName = "t_opinfo";
    /**
     * Schema version handed to SQLiteOpenHelper; raising it makes the platform call onUpgrade on
     * an existing file, and onUpgrade runs no statements.
     */
    private static final int DB_VERSION = 1;
    /**
     * Returned by insert, delete and update when an argument is null or empty; it is static, so
     * all instances share one value.
     */
    public static int ERROR_CODE = 6028;
    private static final String LOG_TAG = "OPSQLiteOpenHandler";

    /**
     * Opens DB_NAME at DB_VERSION with the default cursor factory; the file is not created until
     * the first getReadableDatabase or getWritableDatabase call.
     */
    public OnePassTokenDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Lets the caller choose the file name, cursor factory and version, and logs the name and
     * version it was given.
     */
    public OnePassTokenDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        OnePassLogger.d(LOG_TAG, "OPSQLiteOpenHandler", AuthPubKey.decodeString(""));
        OnePassLogger.i(LOG_TAG, "OPSQLiteOpenHandler", AttestationCertificateChain.decodeString("") + name);
        OnePassLogger.i(LOG_TAG, "OPSQLiteOpenHandler", AuthPubKey.decodeString("") + version);
        OnePassLogger.d(LOG_TAG, "OPSQLiteOpenHandler", AttestationCertificateChain.decodeString(""));
    }

    /**
     * The platform calls this only when the database file does not yet exist, during the first
     * get*Database call; the create statement wraps tableName between two decoded fragments.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
        db.execSQL(AuthPubKey.decodeString("") + tableName + AttestationCertificateChain.decodeString(""));
        OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
    }

    /**
     * Left empty, so opening a file stored at a lower version changes no schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /**
     * Checks the six values in argument order and stops at the first that is null or empty,
     * returning ERROR_CODE without touching the database. Otherwise it returns
     * SQLiteDatabase.insert's new row ID, or -1 if the insert fails. For example, a valid guid
     * with an empty t_iv returns 6028, and t_type is never checked.
     */
    public long insert(String t_guid, String t_iv, String t_type, String t_data, String t_url, String t_userno) {
        OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
        if((t_guid == null || t_guid.equals(""))){
            OnePassLogger.e(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            return ERROR_CODE;
        }
        else if((t_iv == null || t_iv.equals(""))){
            OnePassLogger.e(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            return ERROR_CODE;
        }
        else if((t_type == null || t_type.equals(""))){
            OnePassLogger.e(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            return ERROR_CODE;
        }
        else if((t_data == null || t_data.equals(""))){
            OnePassLogger.e(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            return ERROR_CODE;
        }
        else if((t_url == null || t_url.equals(""))){
            OnePassLogger.e(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            return ERROR_CODE;
        }
        else if((t_userno == null || t_userno.equals(""))){
            OnePassLogger.e(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            return ERROR_CODE;
        }
        else{
            OnePassLogger.i(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString("") + t_guid);
            OnePassLogger.i(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            OnePassLogger.i(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString("") + t_type);
            OnePassLogger.i(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            OnePassLogger.i(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString("") + t_url);
            OnePassLogger.i(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));

            // Starts at -1, the same value SQLiteDatabase.insert reports on failure, before the
            // insert assigns it.
            long return_execute_result = -1;
            SQLiteDatabase database = this.getWritableDatabase();
            // Each value goes under a column name produced by decodeString, in the same order as
            // the parameters.
            ContentValues v = new ContentValues();
            v.put(AuthPubKey.decodeString(""),t_guid);
            v.put(AttestationCertificateChain.decodeString(""),t_iv);
            v.put(AuthPubKey.decodeString(""),t_type);
            v.put(AttestationCertificateChain.decodeString(""),t_data);
            v.put(AuthPubKey.decodeString(""),t_url);
            v.put(AttestationCertificateChain.decodeString(""),t_userno);

            return_execute_result = database.insert(tableName,null,v);
            // Closing the handle here means the next call reopens the database through
            // getWritableDatabase or getReadableDatabase.
            v.clear();
            database.close();

            OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            return return_execute_result;
        }
    }

    /**
     * Looks up rows matching whereValues, which is bound as the query's argument rather than
     * concatenated into it, and returns column 0 as a string. Null or empty input, a null cursor
     * or no matching row each give an empty string.
     */
    public String select(String whereValues){

        OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
        OnePassLogger.i(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString("") + whereValues);
        String return_select_result = "";
        if(whereValues==null || whereValues.equals("")){
            OnePassLogger.w(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            return return_select_result;
        }
        else{
            SQLiteDatabase database = this.getReadableDatabase();
            // p supplies the single selection argument for the assembled query text.
            String [] p = new String[]{whereValues};
            Cursor c = database.rawQuery(AuthPubKey.decodeString("")+tableName+AttestationCertificateChain.decodeString(""),p);

            if(c==null){
                OnePassLogger.w(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
                OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
                return return_select_result;
            }
            // Every matching row overwrites the result, so if two matches hold "a" then "b", the
            // method returns "b".
            while (c.moveToNext()){
                return_select_result = c.getString(0);
            }
            c.close();
            database.close();

            // A stored literal "null" is reported as empty
            if("null".equals(return_select_result))
                return_select_result="";

            OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            return return_select_result;
        }
    }

    /**
     * Removes rows matching whereValues, passed as a bound argument, and returns how many were
     * removed, or 0 when none match. Null or empty input returns ERROR_CODE and opens nothing.
     */
    public int delete(String whereValues){
        OnePassLogger.d(LOG_TAG, AttestationCertificateChain.decodeString(""), AuthPubKey.decodeString(""));
        OnePassLogger.i(LOG_TAG, AttestationCertificateChain.decodeString(""), AuthPubKey.decodeString("") + whereValues);
        if(whereValues==null || whereValues.equals("")){
            OnePassLogger.e(LOG_TAG, AttestationCertificateChain.decodeString(""), AuthPubKey.decodeString(""));
            OnePassLogger.d(LOG_TAG, AttestationCertificateChain.decodeString(""), AuthPubKey.decodeString(""));
            return ERROR_CODE;
        }
        else{
            int return_delete_result =-1;
            SQLiteDatabase database = this.getWritableDatabase();
            return_delete_result = database.delete(tableName,AttestationCertificateChain.decodeString(""),new String[]{whereValues});
            database.close();

            OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));

            return return_delete_result;
        }
    }

    /**
     * A null where clause makes delete remove every row of tableName, and the result is the number
     * of rows removed.
     */
    public int deleteAll(){
        OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
        int return_delete_all_result = -1;
        SQLiteDatabase database = this.getWritableDatabase();
        // This branch returns 0, the same value an already empty table would give.
        if(database==null){
            OnePassLogger.w(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            return 0;
        }
        else{
            return_delete_all_result = database.delete(tableName,null,null);
            database.close();

            OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));

            return return_delete_all_result;
        }
    }

    /**
     * Replaces one column, whose name comes from decodeString, with tokenData in the rows matching
     * whereValues. The key is checked first and then the data, and either failing returns
     * ERROR_CODE before the database opens. Otherwise the result is the count of rows changed, 0
     * when no row matches.
     */
    public int update(String whereValues, String tokenData){
        OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
        if(whereValues==null || whereValues.equals("")){
            OnePassLogger.e(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
            return ERROR_CODE;
        }
        else{
            OnePassLogger.i(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString("") + whereValues);
            if(tokenData==null || tokenData.equals("")){
                OnePassLogger.e(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
                OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
                return ERROR_CODE;
            }
            else{
                OnePassLogger.i(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
                int return_update_result = -1;
                SQLiteDatabase database = this.getWritableDatabase();
                ContentValues v = new ContentValues();
                v.put(AuthPubKey.decodeString(""),tokenData);
                // Only the single decoded column is written; the row's other values are left as
                // they were.
                return_update_result = database.update(tableName,v,AttestationCertificateChain.decodeString(""),new String[]{whereValues});

                v.clear();
                database.close();
                OnePassLogger.d(LOG_TAG, AuthPubKey.decodeString(""), AttestationCertificateChain.decodeString(""));
                return return_update_result;
            }
        }
    }

}
