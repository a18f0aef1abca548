package com.dalleria.oms.asm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The ASM's database (one per process): the authenticators it offers, their tokens and the registrations
 * made through it. The tables are made by createTables from the statements the column classes hold.
 */
public class AsmDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "asm.db";
    private static final int DB_VERSION = 1;

    private static AsmDbHelper instance;

    private AsmDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AsmDbHelper(context.getApplicationContext());
        }
    }

    public static synchronized AsmDbHelper getInstance(Context context) {
        init(context);
        return instance;
    }

    public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void createTables() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(AuthenticatorInfoColumns.getSettingsTableName());
        db.execSQL(TokenColumns.getTokenLabel());
        db.execSQL(RegisterInfoColumns.getKeyLabel());
        db.execSQL(ConfigTable.getTableLabel());
    }

    public short getVersion() {
        return (short) getWritableDatabase().getVersion();
    }

    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        SQLiteDatabase db = getWritableDatabase();
        if (db.inTransaction()) {
            db.endTransaction();
        }
    }

    public void begin() {
        beginTransaction();
    }

    public void open() {
        beginTransaction();
    }

    public void commit() {
        setTransactionSuccessful();
    }

    public void end() {
        endTransaction();
    }

    /** Ends the open transaction (committing it when commit was called) and closes the database. */
    @Override
    public synchronized void close() {
        endTransaction();
        super.close();
    }

    private Cursor query(String table, String selection, String... args) {
        try {
            return getReadableDatabase().query(table, null, selection, args, null, null, null);
        } catch (SQLiteException e) {
            return null;
        }
    }

    /**
     * A row of the authenticator table, in the fields ASMGetInfoHandler.createAuthenticatorInfo reads each column from.
     * The AAID also goes to getAaid, where the other handlers read it (and GetInfo its title).
     */
    private static AuthenticatorInfo2 readAuthenticator(Cursor c) {
        AuthenticatorInfo2 info = new AuthenticatorInfo2();
        info.setTcDisplay(AuthenticatorInfoColumns.readAaid(c));
        info.setAttachmentHint(AuthenticatorInfoColumns.readAsmVersions(c));
        info.setIcon(AuthenticatorInfoColumns.readAssertionScheme(c));
        info.setUserVerification(AuthenticatorInfoColumns.readAttachmentHint(c));
        info.setAttestationTypes(AuthenticatorInfoColumns.readAttestationTypes(c));
        info.setKeyProtection(AuthenticatorInfoColumns.readAuthenticationAlg(c));
        info.setAuthenticatorIndex(AuthenticatorInfoColumns.readAuthenticatorIndex(c));
        info.setUserEnrolled(AuthenticatorInfoColumns.hasSettings(c));
        info.setAuthenticatorName(AuthenticatorInfoColumns.readIcon(c));
        info.setMatcherProtection(AuthenticatorInfoColumns.readKeyProtection(c));
        info.setTcDisplayStatus(AuthenticatorInfoColumns.readMatcherProtection(c));
        info.setHasSettings(AuthenticatorInfoColumns.isRoamingAuthenticator(c));
        info.setRoaming(AuthenticatorInfoColumns.isSecondFactorOnly(c));
        info.setSupportedExtensionIds(AuthenticatorInfoColumns.readSupportedExtensionIds(c));
        info.setAuthenticationAlg(AuthenticatorInfoColumns.readTcDisplay(c));
        info.setAssertionScheme(AuthenticatorInfoColumns.readTcContentType(c));
        info.setDescription(AuthenticatorInfoColumns.readDescription(c));
        info.setAaid(AuthenticatorInfoColumns.readAaid(c));
        info.setSecondFactorOnly(AuthenticatorInfoColumns.isUserEnrolled(c));
        info.setAuthenticatorVersion(AuthenticatorInfoColumns.readUserVerification(c));
        return info;
    }

    private AuthenticatorInfo2 findAuthenticator(String column, String value) {
        Cursor c = query(AuthenticatorInfoColumns.authenticatorInfoTable, column + "=?", value);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? readAuthenticator(c) : null;
        } finally {
            c.close();
        }
    }

    public AuthenticatorInfo2 getAuthenticator(short authenticatorIndex) {
        return findAuthenticator(AuthenticatorInfoColumns.authenticatorIndexColumn, String.valueOf(authenticatorIndex));
    }

    public AuthenticatorInfo2 findAuthenticator(short authenticatorIndex) {
        return getAuthenticator(authenticatorIndex);
    }

    public AuthenticatorInfo2 getAuthenticatorInfo(short authenticatorIndex) {
        return getAuthenticator(authenticatorIndex);
    }

    public AuthenticatorInfo2 getAuthenticatorInfo(String aaid) {
        return findAuthenticator(AuthenticatorInfoColumns.aaidColumn, aaid);
    }

    /** Every authenticator, in index order; null when there is none (or no table). */
    public AuthenticatorInfo2[] getAllAuthenticators() {
        Cursor c;
        try {
            c = getReadableDatabase().query(AuthenticatorInfoColumns.authenticatorInfoTable, null, null, null, null, null,
                    AuthenticatorInfoColumns.authenticatorIndexColumn);
        } catch (SQLiteException e) {
            return null;
        }
        try {
            ArrayList<AuthenticatorInfo2> list = new ArrayList<>();
            while (c.moveToNext()) {
                list.add(readAuthenticator(c));
            }
            return list.isEmpty() ? null : list.toArray(new AuthenticatorInfo2[0]);
        } finally {
            c.close();
        }
    }

    public byte[] getAsmToken(String aaid) {
        Cursor c = query(TokenColumns.tokenInfoTable, TokenColumns.aaidColumn + "=?", aaid);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? TokenColumns.readAsmToken(c) : null;
        } finally {
            c.close();
        }
    }

    public byte[] getASMToken(String aaid) {
        return getAsmToken(aaid);
    }

    public boolean setUVToken(String aaid, byte[] uvToken) {
        ContentValues values = new ContentValues();
        values.put(TokenColumns.uvTokenColumn, uvToken);
        try {
            return getWritableDatabase().update(TokenColumns.tokenInfoTable, values, TokenColumns.aaidColumn + "=?",
                    new String[]{aaid}) > 0;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /** Stores a registration: aaid, app id, caller, time, key handle, key id and persona, as ASMRegisterHandler fills them. */
    public boolean insertRecord(AuthRecord record) {
        ContentValues values = new ContentValues();
        values.put(RegisterInfoColumns.aaidColumn, record.getUserName());
        values.put(RegisterInfoColumns.appIdColumn, record.getDeviceId());
        values.put(RegisterInfoColumns.callerIdColumn, record.getSessionKey());
        values.put(RegisterInfoColumns.currentTimestampColumn, record.getTimestamp());
        values.put(RegisterInfoColumns.keyHandleColumn, record.getToken());
        values.put(RegisterInfoColumns.keyIdColumn, record.getAppId());
        values.put(RegisterInfoColumns.personaIdColumn, record.getKeyHandle());
        try {
            return getWritableDatabase().insert(RegisterInfoColumns.registerInfoTable, null, values) != -1;
        } catch (SQLiteException e) {
            return false;
        }
    }

    public ArrayList<AuthRecord> getRecords() {
        ArrayList<AuthRecord> records = new ArrayList<>();
        Cursor c = query(RegisterInfoColumns.registerInfoTable, null);
        if (c == null) {
            return records;
        }
        try {
            while (c.moveToNext()) {
                AuthRecord record = new AuthRecord();
                record.setUserName(RegisterInfoColumns.readAaid(c));
                record.setDeviceId(RegisterInfoColumns.readAppId(c));
                record.setSessionKey(RegisterInfoColumns.readCallerId(c));
                record.setTimestamp(RegisterInfoColumns.readTimestamp(c));
                record.setToken(RegisterInfoColumns.readKeyHandle(c));
                record.setAppId(RegisterInfoColumns.readKeyId(c));
                record.setKeyHandle(RegisterInfoColumns.readPersonaId(c));
                records.add(record);
            }
        } finally {
            c.close();
        }
        return records;
    }

    public boolean deleteRegistration(String appId, String keyId) {
        try {
            return getWritableDatabase().delete(RegisterInfoColumns.registerInfoTable,
                    RegisterInfoColumns.appIdColumn + "=? AND " + RegisterInfoColumns.keyIdColumn + "=?",
                    new String[]{appId, keyId}) > 0;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /** The key handles registered for an authenticator. */
    public String[] queryKeyHandles(String aaid) {
        ArrayList<String> handles = new ArrayList<>();
        Cursor c = query(RegisterInfoColumns.registerInfoTable, RegisterInfoColumns.aaidColumn + "=?", aaid);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    handles.add(RegisterInfoColumns.readKeyHandle(c));
                }
            } finally {
                c.close();
            }
        }
        return handles.toArray(new String[0]);
    }

    /** Stores the re-wrapped key handle of the key with this id; true when the key is there. */
    public boolean matchesKey(String keyId, String keyHandle) {
        ContentValues values = new ContentValues();
        values.put(RegisterInfoColumns.keyHandleColumn, keyHandle);
        try {
            return getWritableDatabase().update(RegisterInfoColumns.registerInfoTable, values,
                    RegisterInfoColumns.keyIdColumn + "=?", new String[]{keyId}) > 0;
        } catch (SQLiteException e) {
            return false;
        }
    }

    public String findKeyHandle(String aaid, String callerId, String personaId, String appId) {
        Cursor c = query(RegisterInfoColumns.registerInfoTable,
                RegisterInfoColumns.aaidColumn + "=? AND " + RegisterInfoColumns.callerIdColumn + "=? AND "
                        + RegisterInfoColumns.personaIdColumn + "=? AND " + RegisterInfoColumns.appIdColumn + "=?",
                aaid, callerId, personaId, appId);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? RegisterInfoColumns.readKeyHandle(c) : null;
        } finally {
            c.close();
        }
    }
}
