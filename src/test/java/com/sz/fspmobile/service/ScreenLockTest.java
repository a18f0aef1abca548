package com.sz.fspmobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.sz.fspmobile.R;
import com.sz.fspmobile.activity.WebMainFrameActivity;
import com.sz.fspmobile.base.FSPConfig;

import kr.ac.caldania.kmobile.AppRun;
import kr.ac.caldania.kmobile.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Screen lock: with an idle time in the server's config, the app's lock service opens the lock screen once
 * the user has left the app alone that long; the screen lock password closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockTest {
    private AppServer server;
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.restart();
        server = run.server;
        server.screenLockMillis = 1000;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void unlock(ScreenLockActivity lock, String pwd) {
        ((EditText) lock.findViewById(R.id.edLockPwd)).setText(pwd);
        lock.findViewById(R.id.btnUnlock).performClick();
    }

    @Test
    public void idleTimeFromTheServerLocksTheScreenUntilThePassword() {
        run.launch();
        WebMainFrameActivity main = run.runUntilScreen(WebMainFrameActivity.class);
        // Started again before the first touch, as a restored screen does, twice before the service connects.
        FSPConfig.getInstance().startScreenLockService();
        FSPConfig.getInstance().startScreenLockService();
        run.idle();
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));

        ScreenLockActivity lock = run.runUntilScreen(ScreenLockActivity.class);
        unlock(lock, "123456");
        run.idle();
        assertFalse(lock.isFinishing());
        assertEquals("Please enter your password.", AppRun.dialogText());

        unlock(lock, "000000");
        assertTrue(lock.isFinishing());
    }
}
