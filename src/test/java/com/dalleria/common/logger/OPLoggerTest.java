package com.dalleria.common.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import net.lingala.zip4j.core.ZipFile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OPLoggerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rsLoggerWritesThroughOnePassLoggerToLogcatAndTheLogFile() {
        RSLogger logger = RSLogger.getInstance(app, "KMobileLog");
        logger.setInitEmail("log@localhost", 1, "user", "site", "svc", "device");
        logger.setIsWritableLog(true);

        logger.i("Caller", "method", "hello log");

        boolean seen = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KMobileLog")) {
            seen |= item.type == Log.INFO && item.msg.contains("Caller") && item.msg.contains("hello log");
        }
        assertTrue(seen);
        assertTrue(OPLoggerManager.GetIsCollectLog());
        assertTrue(new File(app.getFilesDir(), "LOGFILE/KMobileLog").isFile());
    }

    /**
     * A log send: the prompt's button texts have hidden resource names, so sendLogFile stops there; the send the prompt
     * confirms (sendLog) zips the logs but finds no send mode (it compares with hidden strings) and sends nothing.
     */
    @Test
    public void sendLogFileStopsAtItsPromptAndTheSendFindsNoMode() throws Exception {
        RSLogger logger = RSLogger.getInstance(app, "KMobileLog");
        logger.setInitEmail("log@localhost", 1, "user", "site", "svc", "device");
        logger.i("Caller", "method", "to be sent");
        assertThrows(Resources.NotFoundException.class, () -> logger.sendLogFile(new Handler(Looper.getMainLooper())));

        OPLoggerManager manager = OPLoggerManager.getInstance("KMobileLog");
        List<Boolean> results = new ArrayList<>();
        manager.sendLog(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.getData().getBoolean("sendResult"));
            }
        });
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false), results);
        assertTrue(new ZipFile(new File(manager.getZipDirPath()).listFiles()[0]).isEncrypted());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    /** The server's log settings start collection only for a deviceLogCollect equal to a hidden (empty) literal. */
    @Test
    public void serverSettingsStartNoCollection() throws Exception {
        JSONObject conf = new JSONObject().put("deviceLogCollect", "Y").put("maxSize", "1");
        JSONObject json = new JSONObject().put("deviceLogConf", conf).put("userId", "u1").put("siteId", "s1");
        OPLoggerManager.getInstance(app, "OnePass").initLoggerWithServer(json);
        assertFalse(OPLoggerManager.GetIsCollectLog());
    }
}
