package com.dalleria.oms.asm.api.proc_dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.api.proc_tz.ASMRegProcTZ;
import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.auth.db.AuthDataStore;

import java.util.ArrayList;
import java.util.List;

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

    /** A TrustZone registration whose request can't be read answers the FIDO client with status 1. */
    @Test
    public void anUnreadableTrustZoneRegistrationAnswersAnError() {
        List<Message> answers = new ArrayList<>();
        ASMProcessorActivity asm = new ASMProcessorActivity();
        asm.setFidoClientResponseHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(Message.obtain(msg));
            }
        });
        new ASMRegProcTZ(asm, "no request", null, null).sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, answers.size());
        assertTrue(answers.get(0).getData().getString("message").contains("\"statusCode\":1"));
    }
}
