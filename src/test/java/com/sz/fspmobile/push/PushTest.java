package com.sz.fspmobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.sz.fspmobile.activity.WebMainFrameActivity;
import com.sz.fspmobile.config.UserConfig;
import com.sz.fspmobile.db.PushMessageMgr;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.receiver.DevicePolicyReceiver;

import kr.ac.caldania.kmobile.AppRun;
import kr.ac.caldania.kmobile.server.AppServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Push: a message delivered to FCMMessagingService, once the app has started, goes through the push manager
 * the app names (KnuPushNotificationManager): receive time to the server, duplicate check, badge, notification
 * (its tap: PushTapTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private AppServer server;
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.restart();
        server = run.server;
        run.launch();
        run.runUntilScreen(WebMainFrameActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void deliver(String... keyValues) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < keyValues.length; i += 2) message.putExtra(keyValues[i], keyValues[i + 1]);
        run.deliverPush(message);
    }

    @Test
    public void messageIsCountedAndNotified() throws Exception {
        String device = UserConfig.getSharedInstance().getDeviceID();
        deliver("messageID", "M100", "msg", "Library%20closes%20at%206", "userNm", "Library", "badge", "3");
        run.runUntilTrue(() -> server.bodiesOf("/fsp/push").size() == 1);
        JSONObject receipt = new JSONObject(server.bodiesOf("/fsp/push").get(0));
        assertEquals("receivePush", receipt.getString("fsp_cmd"));
        assertEquals("M100", receipt.getString("MSG_ID"));
        assertEquals(device, receipt.getString("DVIC_ID"));

        NotificationManager nm = (NotificationManager) run.app().getSystemService(Context.NOTIFICATION_SERVICE);
        run.runUntilTrue(() -> shadowOf(nm).getNotification(99900) != null);
        Notification n = shadowOf(nm).getNotification(99900);
        assertEquals("Library closes at 6", shadowOf(n).getContentText().toString());
        assertEquals(3, n.number);
        assertEquals(3, PushMessageMgr.getNewPushCount());

        // The same message again is a duplicate: its receipt is still sent, but it is not counted again.
        deliver("messageID", "M100", "msg", "Library%20closes%20at%206", "badge", "4");
        run.runUntilTrue(() -> server.bodiesOf("/fsp/push").size() == 2);
        run.idle();
        assertEquals(3, PushMessageMgr.getNewPushCount());
    }

    /** The base push manager, in its default single-notification mode, cancels the notification it showed. */
    @Test
    public void theBaseManagerCancelsTheNotificationItShowed() {
        PushMessageNotification manager = new PushMessageNotification(run.app());
        manager.showNotification("Library", "Library closes at 6", 1, new Intent());
        NotificationManager nm = (NotificationManager) run.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(99900));

        manager.cancelNotification(run.app());
        assertNull(shadowOf(nm).getNotification(99900));
    }

    @Test
    public void newTokenIsKeptAndSentToTheServer() {
        run.deliverPush(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-2"));
        String device = UserConfig.getSharedInstance().getDeviceID();
        run.runUntilTrue(() -> "tok-2".equals(server.tokenOf(device)));
        assertEquals("tok-2", UserConfig.getSharedInstance().getC2dmID());
    }

    @Test
    public void controlCodesReachTheDevicePolicyReceiverAndNotThePushManager() throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) run.app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(run.app(), DevicePolicyReceiver.class));
        File kept = new File(run.app().getFilesDir(), "fspmobile/kept.txt");
        kept.getParentFile().mkdirs();
        kept.createNewFile();

        KeyguardManager keyguard = (KeyguardManager) run.app().getSystemService(Context.KEYGUARD_SERVICE);
        deliver("messageID", "C1", "msg", "__FM0004VERBOSE=Y");
        deliver("messageID", "C2", "msg", "__FM0001 lost device");
        deliver("messageID", "C3", "msg", "__FM0003");
        run.runUntilTrue(() -> Logger.getLogger().isVerboseEnabled() && keyguard.isKeyguardLocked()
                && shadowOf(dpm).getWipeCalledTimes() == 1);
        deliver("messageID", "C4", "msg", "__FM0002");
        run.runUntilTrue(() -> !kept.exists());
        assertEquals(0, run.app().databaseList().length);
        // The log and the installed apps go to the server by the receipt's path; no control code sends a receipt.
        deliver("messageID", "C5", "msg", "__FM0005");
        deliver("messageID", "C6", "msg", "__FM0006");
        run.runUntilTrue(() -> server.bodiesOf("/fsp/push").size() == 2);
        JSONObject log = new JSONObject(server.bodiesOf("/fsp/push").get(0));
        JSONObject apps = new JSONObject(server.bodiesOf("/fsp/push").get(1));
        assertEquals("sendLog", log.getString("fsp_cmd"));
        assertTrue(log.has("LOG"));
        assertEquals("sendInstallAppInfo", apps.getString("fsp_cmd"));
        assertTrue(apps.getString("APPS").contains(run.app().getPackageName()));
    }
}
