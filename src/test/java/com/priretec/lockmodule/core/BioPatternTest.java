package com.priretec.lockmodule.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import com.dalleria.common.OPHandler;
import com.dalleria.oms.bioserver.BioServerManager;
import com.priretec.lockmodule.stub.BioServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BioPatternTest {
    /**
     * A pattern registered with the bio server goes LockManager -> PatternProcessor -> BioServerManager to the
     * stand-in, which keeps its hash; the answer comes back to the view's handler as request 1000. Its result
     * code is read under a hidden key, so the handler is told it failed.
     */
    @Test
    public void bioRegistrationReachesTheServerAndAnswers() throws Exception {
        BioServerStub server = new BioServerStub(18083);
        BioServerManager.SetTopsUrl(server.getUrl());
        try {
            List<Message> results = new ArrayList<>();
            LockManager lockManager = LockManager.getInstance(RuntimeEnvironment.getApplication());
            lockManager.setAuthenPatternHandler(new OPHandler() {
                @Override
                public void handleMessage(Message msg) {
                    results.add(Message.obtain(msg));
                }
            });

            lockManager.reqBioRegister("[00, 10, 20, 21]".toCharArray());
            for (int i = 0; i < 100 && results.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(1, server.records.size());
            assertEquals(new String(lockManager.h), server.records.values().iterator().next().bioData);
            assertEquals(1, results.size());
            assertEquals(1000, results.get(0).what);
            assertFalse(results.get(0).getData().getBoolean(""));
        } finally {
            server.stop();
        }
    }
}
