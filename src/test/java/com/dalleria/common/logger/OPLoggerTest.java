package com.dalleria.common.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dalleria.common.logger.stub.LogServerStub;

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
import java.nio.file.Files;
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

    @Test
    public void serverModeUploadsTheZipWithTheUserToTheLogServer() throws Exception {
        LogServerStub server = new LogServerStub(0);
        try {
            JSONObject conf = new JSONObject().put("deviceLogCollect", "").put("maxSize", "1")
                    .put("sendMode", "1").put("sendConstraint", "0");
            JSONObject json = new JSONObject().put("deviceLogConf", conf).put("userId", "u2").put("siteId", "s1").put("", "svc");
            OPLoggerManager manager = OPLoggerManager.getInstance(app, "OnePass");
            manager.initLoggerWithServer(json);
            manager.setSendSvcInfo(String.valueOf(server.getPort()), "127.0.0.1");

            List<Boolean> results = new ArrayList<>();
            manager.sendLog(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    results.add(msg.getData().getBoolean("sendResult"));
                }
            });
            for (int i = 0; i < 100 && results.size() < 2; i++) {
                Thread.sleep(50);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(List.of(true, true), results);
            assertEquals(1, server.uploads.size());
            assertEquals("u2", server.uploads.get(0).userId);
            File received = File.createTempFile("upload", ".zip");
            Files.write(received.toPath(), server.uploads.get(0).zip);
            assertTrue(new ZipFile(received).isEncrypted());
        } finally {
            server.stop();
        }
    }

    @Test
    public void managerZipsTheLogsWithItsPasswordAndHandsThemToTheSenderByMail() throws Exception {
        JSONObject conf = new JSONObject().put("deviceLogCollect", "").put("maxSize", "1")
                .put("sendMode", "2").put("sendConstraint", "0");
        JSONObject json = new JSONObject().put("deviceLogConf", conf).put("userId", "u1").put("siteId", "s1").put("", "svc");
        OPLoggerManager manager = OPLoggerManager.getInstance(app, "OnePass");
        manager.initLoggerWithServer(json);
        OnePassLogger.i("Caller", "method", "to be sent");

        List<Message> results = new ArrayList<>();
        manager.sendLog(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(Message.obtain(msg));
            }
        });
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertTrue(results.get(0).getData().getBoolean("sendResult"));
        File[] zips = new File(manager.getZipDirPath()).listFiles();
        assertEquals(1, zips.length);
        assertTrue(new ZipFile(zips[0]).isEncrypted());
        Intent chooser = Shadows.shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> stream = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, stream.size());
        assertTrue(stream.get(0).toString().startsWith("content://kr.ac.caldania.kmobile.oplogger/"));
    }
}
