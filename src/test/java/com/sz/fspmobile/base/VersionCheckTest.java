package com.sz.fspmobile.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.sz.fspmobile.log.Logger;

import java.security.Permission;

import kr.ac.caldania.kmobile.AppRun;
import kr.ac.caldania.kmobile.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A server that requires a newer app version forces the update: the store page opens and the app closes. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private AppServer server;
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.restart();
        server = run.server;
        server.version = "2.0.0";
    }

    @After
    public void tearDown() {
        System.setSecurityManager(null);
        server.stop();
    }

    @Test
    public void newerServerVersionForcesUpdateAndClose() {
        run.launch();
        String update = Logger.getLogger().getMessage("FMSVC00025");
        run.runUntilTrue(() -> update.equals(AppRun.dialogText()));

        // The app ends its process after opening the store: the host stops the exit here to look.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            run.idle();
            fail("the app did not close");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        }
        Intent market = shadowOf(run.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(AppServer.ROOT + "/app/deploy.html", market.getDataString());
        assertNull(FSPConfig.getInstance());
    }
}
