package com.dalleria.common.history;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OPHistoryManagerTest {
    @Test
    public void passcodeMayBeReusedOnlyForItsOrderWithinItsPeriod() {
        OPHistoryManager history = new OPHistoryManager(RuntimeEnvironment.getApplication());
        byte[] pass = "123456".getBytes();
        assertFalse(history.isEnableReUsePassCode("o1", "https://localhost", "u1", "d1", pass));

        history.updatePasscode("o1", "https://localhost", "u1", "d1", pass, 5);
        assertTrue(history.isEnableReUsePassCode("o1", "https://localhost", "u1", "d1", pass));
        assertFalse(history.isEnableReUsePassCode("o1", "https://localhost", "u1", "d1", "654321".getBytes()));
        assertFalse(history.isEnableReUsePassCode("o2", "https://localhost", "u1", "d1", pass));

        history.updatePasscode("o1", "https://localhost", "u1", "d1", pass, 0);
        assertFalse(history.isEnableReUsePassCode("o1", "https://localhost", "u1", "d1", pass));
    }
}
