package com.sz.fspmobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sz.fspmobile.R;
import com.sz.fspmobile.activity.LoginActivity;
import com.sz.fspmobile.base.FSPConfig;

import kr.ac.caldania.kmobile.AppRun;
import kr.ac.caldania.kmobile.MyWebMainFrameActivity;
import kr.ac.caldania.kmobile.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A tapped push, with a user logged in on the main page: PushNotificationActivity keeps the message, the main
 * frame resumes and hands it to the page ($.pns.fn_select) or, without a message ID, to OnePass.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTapTest {
    private AppServer server;
    private AppRun run;
    private MyWebMainFrameActivity main;

    @Before
    public void setUp() throws Exception {
        run = AppRun.restart();
        server = run.server;
        server.useNotLogin = "N";
        server.firstPage = AppServer.ROOT + "/app/kmobile/mobile/main/main.html";
        run.launch();
        LoginActivity login = run.runUntilScreen(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edUserId)).setText("student");
        ((EditText) login.findViewById(R.id.edPwd)).setText("pass1234");
        login.findViewById(R.id.btnLogin).performClick();
        main = run.runUntilScreen(MyWebMainFrameActivity.class);
        run.runUntilTrue(() -> AppRun.webUrl(main) != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * With the app in the background (main frame stopped), delivers a message to FCMMessagingService, taps its
     * notification and, as the host does once PushNotificationActivity finishes, brings the main frame back.
     */
    private void deliverAndTap(String... keyValues) throws Exception {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < keyValues.length; i += 2) message.putExtra(keyValues[i], keyValues[i + 1]);
        run.deliverPush(message);
        run.tapNotification();
        run.start(shadowOf(run.app()).getNextStartedActivity());
        host.callActivityOnStart(main);
        host.callActivityOnResume(main);
    }

    @Test
    public void tappedMessageIsSelectedOnTheMainPage() throws Exception {
        deliverAndTap("messageID", "M200", "msg", "New%20notice", "badge", "1");
        run.runUntilTrue(() -> AppRun.webUrl(main).contains("$.pns.fn_select(\"M200\")"));
        assertNull(FSPConfig.getPushData());
    }

    @Test
    public void onePassPushEndsWithTheDispatchersCode() throws Exception {
        deliverAndTap("title", "Sign-in request");
        // The payload and the tops URL are read under one hidden key: the dispatcher finds no request data.
        run.runUntilTrue(() -> String.valueOf(AppRun.dialogText()).contains("error code"));
        assertEquals("no request data (6028)\n(error code : 6028)", AppRun.dialogText());
        assertNull(FSPConfig.getPushData());
    }
}
