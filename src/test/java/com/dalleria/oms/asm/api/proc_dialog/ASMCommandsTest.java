package com.dalleria.oms.asm.api.proc_dialog;

import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.auth.db.AuthDataStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app ASM's commands (ASMProcessorActivity.process) on the oms handlers and databases. */
@RunWith(RobolectricTestRunner.class)
public class ASMCommandsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        AsmDbHelper.release();
        AuthDataStore.release();
    }

    /** Every request installs the authenticator first; its tables are made by hidden CREATE statements. */
    @Test
    public void theRequestStopsAtTheHiddenTableStatements() {
        ASMProcessorActivity asm = new ASMProcessorActivity();
        asm.setFidoClientResponseHandler(new Handler(Looper.getMainLooper()));
        Bundle data = new Bundle();
        data.putString("message", "{\"requestType\":\"GetRegistrations\",\"asmVersion\":{\"major\":1,\"minor\":0},"
                + "\"authenticatorIndex\":1}");
        data.putString("additionalinfo", "{\"jobType\":\"auth\",\"trId\":\"tr-1\"}");
        assertThrows(SQLiteException.class, () -> asm.process(data, 4100, context));
    }
}
