package com.dalleria.oms.auth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.priretec.fido.uaf.exception.TlvException;

import java.util.ArrayList;

/**
 * The authenticator's database (one per process): its authenticators, attestation certificates, configuration
 * (passcode, token), registered keys and the PNG characteristics of its transaction display. The tables are made
 * by createTables from the statements the table classes hold.
 */
public class AuthDataStore extends SQLiteOpenHelper {
    private static final String DB_NAME = "authenticator.db";

    private static AuthDataStore instance;

    private AuthDataStore(Context context) {
        super(context, DB_NAME, null, ConfigTable.getVersion());
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AuthDataStore(context.getApplicationContext());
        }
    }

    public static synchronized AuthDataStore getInstance(Context context) {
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
        db.execSQL(AuthenticatorTable.getStatement());
        db.execSQL(CertTable.getStatement());
        db.execSQL(ConfigTable.getStatement());
        db.execSQL(KeyInfoReader.getText());
        db.execSQL(PngHeaderReader.getText());
        db.execSQL(PaletteReader.getText());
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

    public void open() {
        beginTransaction();
    }

    public void commit() {
        setTransactionSuccessful();
    }

    /** Ends the open transaction (committing it when commit was called) and closes the database. */
    @Override
    public synchronized void close() {
        endTransaction();
        super.close();
    }

    /** Runs the statements of an installation document (';'-separated) and records its version. */
    public boolean writeEntry(byte[] document, byte version) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            for (String statement : new String(document).split(";")) {
                if (statement.trim().length() > 0) {
                    db.execSQL(statement);
                }
            }
            db.setVersion(version);
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    private Cursor query(String table, String selection, String[] args, String orderBy) {
        try {
            return getReadableDatabase().query(table, null, selection, args, null, null, orderBy);
        } catch (SQLiteException e) {
            return null;
        }
    }

    private static String hex(byte[] value) {
        StringBuilder sb = new StringBuilder();
        for (byte b : value) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** A blob column equal to a value. */
    private static String blobIs(String column) {
        return "hex(" + column + ")=?";
    }

    private static AuthenticatorState readAuthenticator(Cursor c) {
        AuthenticatorState state = new AuthenticatorState();
        state.setAaid(AuthenticatorTable.getAaid(c));
        state.setChallenge(AuthenticatorTable.getAaid(c));
        state.setIndex(AuthenticatorTable.getAuthenticatorIndex(c));
        state.setType((byte) AuthenticatorTable.getAuthenticatorType(c));
        state.setVersion(AuthenticatorTable.getAuthenticatorVersion(c));
        state.setUserVerify((short) AuthenticatorTable.getUserVerification(c));
        state.setFlags(AuthenticatorTable.getKeyProtection(c));
        state.setStatus(AuthenticatorTable.getMatcherProtection(c));
        state.setTag(AuthenticatorTable.getMaxKeyHandles(c));
        state.setTimeout(AuthenticatorTable.getTcDisplay(c));
        state.setKeyLength(AuthenticatorTable.getAuthenticationAlg(c));
        state.setProtocol(AuthenticatorTable.getPublicKeyAlg(c));
        state.setKeyHandle(AuthenticatorTable.getWrapKey(c));
        state.setAttestation(AuthenticatorTable.getAttestPrivKey(c));
        state.setSignCounter(AuthenticatorTable.getRegCounter(c));
        state.setEnabled(AuthenticatorTable.getAttestFull(c) != 0);
        state.setVerified(AuthenticatorTable.getAttestSurrogate(c) != 0);
        return state;
    }

    private AuthenticatorState[] authenticators(String selection, String... args) {
        Cursor c = query(AuthenticatorTable.TABLE_NAME, selection, args, AuthenticatorTable.AUTHENTICATOR_INDEX_COLUMN);
        if (c == null) {
            return null;
        }
        try {
            ArrayList<AuthenticatorState> list = new ArrayList<>();
            while (c.moveToNext()) {
                list.add(readAuthenticator(c));
            }
            return list.isEmpty() ? null : list.toArray(new AuthenticatorState[0]);
        } finally {
            c.close();
        }
    }

    /** Every authenticator; null when there is none (or no table). */
    public AuthenticatorState[] getAuthenticators() {
        return authenticators(null);
    }

    public AuthenticatorState[] getAuthenticatorList() {
        return getAuthenticators();
    }

    public AuthenticatorState getAuthenticator(Byte authenticatorIndex) {
        AuthenticatorState[] found = authenticators(blobIs(AuthenticatorTable.AUTHENTICATOR_INDEX_COLUMN),
                hex(new byte[]{authenticatorIndex}));
        return found == null ? null : found[0];
    }

    public AuthenticatorState getAuthenticatorState(Byte authenticatorIndex) {
        return getAuthenticator(authenticatorIndex);
    }

    public AuthenticatorState getAuthenticatorState(byte[] aaid) {
        AuthenticatorState[] found = authenticators(blobIs(AuthenticatorTable.AAID_COLUMN), hex(aaid));
        return found == null ? null : found[0];
    }

    /** Counts a registration made with the authenticator. */
    public boolean updateCounter(byte[] aaid, int counter) {
        ContentValues values = new ContentValues();
        values.put(AuthenticatorTable.REG_COUNTER_COLUMN, counter);
        try {
            return getWritableDatabase().update(AuthenticatorTable.TABLE_NAME, values,
                    blobIs(AuthenticatorTable.AAID_COLUMN), new String[]{hex(aaid)}) > 0;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /** The attestation certificate chain of an authenticator, in order; null when it has none. */
    public byte[][] getAttestationCertificates(byte[] aaid) {
        Cursor c = query(CertTable.TABLE_NAME, blobIs(CertTable.AAID_COLUMN), new String[]{hex(aaid)}, CertTable.SEQ_COLUMN);
        if (c == null) {
            return null;
        }
        try {
            ArrayList<byte[]> certs = new ArrayList<>();
            while (c.moveToNext()) {
                certs.add(CertTable.getCert(c));
            }
            return certs.isEmpty() ? null : certs.toArray(new byte[0][]);
        } finally {
            c.close();
        }
    }

    /** The configuration of an authenticator (user verification, passcode, token). */
    public RegistrationData findRegistrationData(byte[] aaid) {
        Cursor c = query(ConfigTable.TABLE_NAME, blobIs(ConfigTable.AAID_COLUMN), new String[]{hex(aaid)}, null);
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            RegistrationData data = new RegistrationData();
            data.setHeader(ConfigTable.getAaid(c));
            data.setStatus(ConfigTable.getUserVerify(c));
            data.setPassCode(ConfigTable.getPasscode(c));
            data.setNonce(ConfigTable.getTokenValue(c));
            data.setTimestamp(ConfigTable.getTokenCreationTime(c));
            data.setCount(ConfigTable.getTokenLifetime(c));
            return data;
        } finally {
            c.close();
        }
    }

    public RegistrationData getRegistrationData(byte[] aaid) {
        return findRegistrationData(aaid);
    }

    public RegistrationData getRegistration(byte[] aaid) {
        return findRegistrationData(aaid);
    }

    public boolean updateRegistration(RegistrationData data) {
        ContentValues values = new ContentValues();
        values.put(ConfigTable.USER_VERIFY_COLUMN, data.getStatus());
        values.put(ConfigTable.PASSCODE_COLUMN, data.getPassCode());
        values.put(ConfigTable.TOKEN_VALUE_COLUMN, data.getNonce());
        values.put(ConfigTable.TOKEN_CREATION_COLUMN, data.getTimestamp());
        values.put(ConfigTable.TOKEN_LIFETIME_COLUMN, data.getCount());
        try {
            return getWritableDatabase().update(ConfigTable.TABLE_NAME, values, blobIs(ConfigTable.AAID_COLUMN),
                    new String[]{hex(data.getHeader())}) > 0;
        } catch (SQLiteException e) {
            return false;
        }
    }

    private static final String KEY_SELECTION =
            blobIs(KeyInfoReader.COL_AAID) + " AND " + blobIs(KeyInfoReader.COL_KEY_ID);

    /** The registered key with this id at an authenticator. */
    public ChallengeRecord getChallengeRecord(byte[] aaid, byte[] keyId) {
        Cursor c = query(KeyInfoReader.KEY_INFO_TABLE, KEY_SELECTION, new String[]{hex(aaid), hex(keyId)}, null);
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            ChallengeRecord record = new ChallengeRecord();
            record.setAaid(KeyInfoReader.readAaid(c));
            record.setKeyId(KeyInfoReader.readKeyId(c));
            record.setKhAccessToken(KeyInfoReader.readKhAccessToken(c));
            record.setCounter(KeyInfoReader.readSignCounter(c));
            return record;
        } finally {
            c.close();
        }
    }

    public ChallengeRecord findChallenge(byte[] aaid, byte[] keyId) {
        return getChallengeRecord(aaid, keyId);
    }

    private static ContentValues keyValues(ChallengeRecord record) {
        ContentValues values = new ContentValues();
        values.put(KeyInfoReader.COL_AAID, record.getChallenge());
        values.put(KeyInfoReader.COL_KEY_ID, record.getPublicKey());
        values.put(KeyInfoReader.COL_ACCESS_TOKEN, record.getSignature());
        values.put(KeyInfoReader.COL_SIGN_COUNTER, record.getCounter());
        return values;
    }

    public boolean saveChallengeRecord(ChallengeRecord record) {
        try {
            return getWritableDatabase().insert(KeyInfoReader.KEY_INFO_TABLE, null, keyValues(record)) != -1;
        } catch (SQLiteException e) {
            return false;
        }
    }

    public boolean updateChallengeRecord(ChallengeRecord record) {
        try {
            return getWritableDatabase().update(KeyInfoReader.KEY_INFO_TABLE, keyValues(record), KEY_SELECTION,
                    new String[]{hex(record.getChallenge()), hex(record.getPublicKey())}) > 0;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /** Removes a registered key. */
    public boolean removeAuthenticator(byte[] aaid, byte[] keyId) {
        try {
            return getWritableDatabase().delete(KeyInfoReader.KEY_INFO_TABLE, KEY_SELECTION,
                    new String[]{hex(aaid), hex(keyId)}) > 0;
        } catch (SQLiteException e) {
            return false;
        }
    }

    public int getRegistrationCount() {
        try {
            return (int) android.database.DatabaseUtils.queryNumEntries(getReadableDatabase(), KeyInfoReader.KEY_INFO_TABLE);
        } catch (SQLiteException e) {
            return 0;
        }
    }

    /** Whether keys are registered at the authenticator. */
    public boolean hasAaid(byte[] aaid) {
        try {
            return android.database.DatabaseUtils.queryNumEntries(getReadableDatabase(), KeyInfoReader.KEY_INFO_TABLE,
                    blobIs(KeyInfoReader.COL_AAID), new String[]{hex(aaid)}) > 0;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /** The PNG headers of an authenticator's transaction display; null when it has none. */
    public ResponseData[] getResponseData(byte[] aaid) throws TlvException {
        Cursor c = query(PngHeaderReader.TBL_PNG_HEADER, blobIs(PngHeaderReader.COL_AAID), new String[]{hex(aaid)},
                PngHeaderReader.COL_SEQ);
        if (c == null) {
            return null;
        }
        try {
            ArrayList<ResponseData> list = new ArrayList<>();
            while (c.moveToNext()) {
                ResponseData data = new ResponseData();
                data.setPayload(PngHeaderReader.readAaid(c));
                data.setOffset(PngHeaderReader.readSeq(c));
                data.setSize(PngHeaderReader.readWidth(c));
                data.setLength(PngHeaderReader.readHeight(c));
                data.setKind(PngHeaderReader.readBitDepth(c));
                data.setReserved(PngHeaderReader.readColorType(c));
                data.setScope(PngHeaderReader.readCompression(c));
                data.setMark(PngHeaderReader.readFilter(c));
                data.setPriority(PngHeaderReader.readInterlace(c));
                list.add(data);
            }
            return list.isEmpty() ? null : list.toArray(new ResponseData[0]);
        } finally {
            c.close();
        }
    }

    /** The palette entries of one PNG header; null when it has none. */
    public ExtensionData[] getExtensions(byte[] aaid, int seq) throws TlvException {
        Cursor c = query(PaletteReader.PALETTE_TABLE,
                blobIs(PaletteReader.COL_AAID) + " AND " + PaletteReader.COL_SEQ + "=?",
                new String[]{hex(aaid), String.valueOf(seq)}, null);
        if (c == null) {
            return null;
        }
        try {
            ArrayList<ExtensionData> list = new ArrayList<>();
            while (c.moveToNext()) {
                ExtensionData data = new ExtensionData();
                data.setPayload(PaletteReader.readAaid(c));
                data.setHeight(PaletteReader.readPaletteShortR(c));
                data.setWidth(PaletteReader.readPaletteShortG(c));
                data.setDepth(PaletteReader.readPaletteShortB(c));
                list.add(data);
            }
            return list.isEmpty() ? null : list.toArray(new ExtensionData[0]);
        } finally {
            c.close();
        }
    }
}
