package com.dalleria.ksw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The secure channel's session parameters, kept encrypted in memory under their session id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RSKSWSidManagerTest {
    @Test
    public void deletingTheStoredSidDropsItsParameters() {
        RSKSWSidManager sids = RSKSWSidManager.getInstance(RuntimeEnvironment.getApplication());
        sids.setEncParams("SID01", new byte[16], new byte[16], new byte[20], new byte[4]);
        assertEquals(5, sids.getEncParams("SID01").size());

        assertTrue(sids.deleteSid("SID01"));
        assertTrue(sids.getEncParams("SID01").isEmpty());
    }
}
