package com.sz.fspmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.sz.fspmobile.R;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.FSPUser;
import com.sz.fspmobile.config.UserConfig;
import com.sz.fspmobile.util.AppHelper;

import kr.ac.caldania.kmobile.AppRun;
import kr.ac.caldania.kmobile.MyWebMainFrameActivity;
import kr.ac.caldania.kmobile.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login when the server requires it: typed id and password, saved id and auto login, the server's refusal. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AppServer server;
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.restart();
        server = run.server;
        server.useNotLogin = "N";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginActivity typeLogin(String id, String pwd) {
        run.launch();
        LoginActivity login = run.runUntilScreen(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edUserId)).setText(id);
        ((EditText) login.findViewById(R.id.edPwd)).setText(pwd);
        return login;
    }

    @Test
    public void loginLoadsTheUsersMenuAndAutoLoginSignsInAgain() throws Exception {
        LoginActivity login = typeLogin("student", "pass1234");
        // A push tapped while signed out: PushNotificationActivity keeps it.
        run.deliverPush(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("messageID", "M200"));
        run.tapNotification();
        run.runUntilScreen(PushNotificationActivity.class);
        login.findViewById(R.id.chkSaveUserId).performClick();
        login.findViewById(R.id.chkAutoLogin).performClick();
        login.findViewById(R.id.btnLogin).performClick();

        run.runUntilScreen(WebMainFrameActivity.class);
        assertEquals("student", FSPUser.getUser().getUserID());
        assertTrue(server.bodiesOf("/fsp/menu").get(0).contains("\"UserID\":\"student\""));
        assertEquals("student", UserConfig.getSharedInstance().getUserId());
        // The frame a PNS login opens (no page URL) comes up for the signed-in user, the push still kept.
        WebMainFrameActivity main = (WebMainFrameActivity) run.last();
        AppHelper.moveToWebMainPage(main, null, null, null, null, false, false);
        assertTrue(run.runUntil(a -> a != main) instanceof MyWebMainFrameActivity);
        assertEquals("M200", FSPConfig.getPushMessageID());

        // A new process: the login screen fills in the saved id and password and signs in by itself.
        AppRun.restartApp();
        AppRun again = new AppRun(server);
        again.launch();
        again.runUntilScreen(WebMainFrameActivity.class);
        assertEquals(2, server.bodiesOf("/fsp/login").size());
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        typeLogin("student", "wrong").findViewById(R.id.btnLogin).performClick();
        run.runUntilTrue(() -> "The user ID or password is wrong.".equals(AppRun.dialogText()));
        assertTrue(run.last() instanceof LoginActivity);
    }
}
