package com.dalleria.oms.asm.api.proc_dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.api.dialog.ui.pin.NewPinActivity;
import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.asm.db.AuthenticatorInfoColumns;
import com.dalleria.oms.asm.db.RegisterInfoColumns;
import com.dalleria.oms.asm.db.TokenColumns;
import com.dalleria.oms.auth.db.AuthDataStore;
import com.dalleria.oms.auth.db.AuthenticatorTable;
import com.dalleria.oms.auth.db.ConfigTable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** The in-app ASM's commands (ASMProcessorActivity.process) on the oms handlers and databases. */
@RunWith(RobolectricTestRunner.class)
public class ASMCommandsTest {
    private static final String PIN_AAID = "0012#0002";
    private static final String FINGER_AAID = "0012#0020";
    private static final String APP = "https://rp.example";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Message> answers = new ArrayList<>();

    @After
    public void close() {
        AsmDbHelper.release();
        AuthDataStore.release();
    }

    /** The tables an installed authenticator brings (their statements are hidden in the code), with two authenticators. */
    private void install() throws Exception {
        SQLiteDatabase asm = AsmDbHelper.getInstance(context).getWritableDatabase();
        asm.execSQL("CREATE TABLE " + AuthenticatorInfoColumns.authenticatorInfoTable + " (aaid TEXT, authenticatorindex INTEGER,"
                + " asmversions TEXT, assertionscheme TEXT, attachmenthint INTEGER, attestationtypes TEXT, authenticationalg INTEGER,"
                + " authenticatortype TEXT, description TEXT, icon TEXT, keyprotection INTEGER, matcherprotection INTEGER,"
                + " supportedextensionids TEXT, tccontenttype TEXT, tcdisplay INTEGER, title TEXT, userverification INTEGER,"
                + " hassettings INTEGER, isroamingauthenticator INTEGER, issecondfactoronly INTEGER, isuserenrolled INTEGER)");
        asm.execSQL("CREATE TABLE " + TokenColumns.tokenInfoTable + " (aaid TEXT, asmtoken BLOB, uvtoken BLOB)");
        asm.execSQL("CREATE TABLE " + RegisterInfoColumns.registerInfoTable + " (aaid TEXT, keyid TEXT, keyhandle TEXT,"
                + " personaid TEXT, appid TEXT, currenttimestamp INTEGER, callerid TEXT)");
        SQLiteDatabase auth = AuthDataStore.getInstance(context).getWritableDatabase();
        auth.execSQL("CREATE TABLE " + AuthenticatorTable.TABLE_NAME + " (aaid BLOB, authenticatorindex INTEGER,"
                + " authenticatortype INTEGER, authenticatorversion INTEGER, userverification INTEGER, keyprotection INTEGER,"
                + " matcherprotection INTEGER, maxkeyhandles BLOB, tcdisplay INTEGER, authenticationalg INTEGER,"
                + " publickeyalg INTEGER, wrapkey BLOB, attestprivkey BLOB, regcounter INTEGER, attestfull INTEGER,"
                + " attestsurrogate INTEGER, contenttype BLOB)");
        auth.execSQL("CREATE TABLE " + ConfigTable.TABLE_NAME + " (aaid BLOB, tokenlifetime INTEGER, userverify INTEGER,"
                + " passcode BLOB, tokenvalue BLOB, tokencreationtime INTEGER)");
        int index = 1;
        for (String aaid : new String[]{PIN_AAID, FINGER_AAID}) {
            ContentValues info = new ContentValues();
            info.put("aaid", aaid);
            info.put("title", aaid);
            info.put("authenticatorindex", index);
            info.put("asmversions", "[{\"major\":1,\"minor\":0}]");
            info.put("attestationtypes", "[15879]");
            asm.insert(AuthenticatorInfoColumns.authenticatorInfoTable, null, info);
            ContentValues token = new ContentValues();
            token.put("aaid", aaid);
            token.put("asmtoken", new byte[32]);
            asm.insert(TokenColumns.tokenInfoTable, null, token);
            ContentValues state = new ContentValues();
            state.put("aaid", aaid.getBytes());
            state.put("authenticatorindex", new byte[]{(byte) index++});
            state.put("maxkeyhandles", new byte[]{1});
            auth.insert(AuthenticatorTable.TABLE_NAME, null, state);
            ContentValues config = new ContentValues();
            config.put("aaid", aaid.getBytes());
            config.put("passcode", sha256("135790"));
            auth.insert(ConfigTable.TABLE_NAME, null, config);
        }
    }

    private static byte[] sha256(String pin) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(pin.getBytes("UTF-8"));
    }

    private ASMProcessorActivity send(String request, int requestCode) {
        ASMProcessorActivity asm = new ASMProcessorActivity();
        asm.setFidoClientResponseHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(Message.obtain(msg));
            }
        });
        Bundle data = new Bundle();
        data.putString("message", request);
        data.putString("additionalinfo", "{\"jobType\":\"auth\",\"trId\":\"tr-1\"}");
        asm.process(data, requestCode, context);
        shadowOf(Looper.getMainLooper()).idle();
        return asm;
    }

    private int status(int requestCode) throws Exception {
        assertEquals(1, answers.size());
        assertEquals(requestCode, answers.get(0).what);
        return new JSONObject(answers.get(0).getData().getString("message")).getInt("statusCode");
    }

    /**
     * Answers the PIN screen the ASM started as the user would (a PIN, or cancel). Robolectric's binder does not carry
     * a parcelled ResultReceiver's calls, so the answer goes to the ASM's own receiver.
     */
    private void answerPinScreen(ASMProcessorActivity asm, String pin) throws Exception {
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewPinActivity.class.getName(), screen.getComponent().getClassName());
        Field field = ASMProcessorActivity.class.getDeclaredField("resultReceiver");
        field.setAccessible(true);
        ResultReceiver receiver = (ResultReceiver) field.get(asm);
        Bundle data = new Bundle();
        data.putInt("resultCode", pin == null ? 1 : 0);
        if (pin != null) {
            data.putByteArray("passcode", sha256(pin));
        }
        Bundle result = new Bundle();
        result.putBundle("data", data);
        receiver.send(ASMProcessorActivity.DIALOG_RESULT, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String request(String type, int index, String args) {
        return "{\"requestType\":\"" + type + "\",\"asmVersion\":{\"major\":1,\"minor\":0},\"authenticatorIndex\":" + index
                + (args == null ? "" : ",\"args\":" + args) + "}";
    }

    @Test
    public void withoutInstalledAuthenticatorTheRequestStopsAtTheHiddenTableStatements() {
        assertThrows(SQLiteException.class, () -> send(request("GetRegistrations", 1, null), 4100));
    }

    @Test
    public void registerWithTheFingerprintAuthenticatorEndsWith239WhereTheHostHasNoSensor() throws Exception {
        install();
        send(request("Register", 2, "{\"appID\":\"" + APP + "\",\"username\":\"kim\",\"finalChallenge\":\"Y2g\","
                + "\"attestationType\":15879}"), 16386);
        assertEquals(239, status(16386));
    }

    @Test
    public void authenticateChecksThePinBeforeLookingForTheKey() throws Exception {
        install();
        String authenticate = request("Authenticate", 1, "{\"appID\":\"" + APP + "\",\"finalChallenge\":\"Y2g\"}");
        answerPinScreen(send(authenticate, 8193), "246802");
        assertEquals(254, status(8193));

        answers.clear();
        answerPinScreen(send(authenticate, 8193), null);
        assertEquals(3, status(8193));

        answers.clear();
        answerPinScreen(send(authenticate, 8193), "135790");
        assertEquals(2, status(8193));
    }

    @Test
    public void openSettingsSetsANewPin() throws Exception {
        install();
        answerPinScreen(send(request("OpenSettings", 1, null), 4112), "975310");
        assertEquals(0, status(4112));

        answers.clear();
        answerPinScreen(send(request("Authenticate", 1, "{\"appID\":\"" + APP + "\",\"finalChallenge\":\"Y2g\"}"), 8194), "135790");
        assertEquals(254, status(8194));
    }

    @Test
    public void getRegistrationsListsTheKeysOfTheAuthenticatorByApplication() throws Exception {
        install();
        SQLiteDatabase asm = AsmDbHelper.getInstance(context).getWritableDatabase();
        for (String[] row : new String[][]{{PIN_AAID, "k1", APP}, {PIN_AAID, "k2", APP}, {FINGER_AAID, "k3", APP}}) {
            ContentValues values = new ContentValues();
            values.put("aaid", row[0]);
            values.put("keyid", row[1]);
            values.put("appid", row[2]);
            asm.insert(RegisterInfoColumns.registerInfoTable, null, values);
        }
        send(request("GetRegistrations", 1, null), 4100);
        assertEquals(0, status(4100));
        JSONObject appReg = new JSONObject(answers.get(0).getData().getString("message"))
                .getJSONObject("responseData").getJSONArray("appRegs").getJSONObject(0);
        assertEquals(APP, appReg.getString("appID"));
        assertEquals("[\"k1\",\"k2\"]", appReg.getJSONArray("keyIDs").toString());
    }
}
