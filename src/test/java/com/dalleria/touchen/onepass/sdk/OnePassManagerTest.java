package com.dalleria.touchen.onepass.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class OnePassManagerTest {
    private final List<Message> replies = new ArrayList<>();
    private final Handler app = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(Message.obtain(msg));
        }
    };

    /**
     * A server trId goes through request() to the dispatcher; the request bundle's keys are hidden
     * strings (all ""), so the option overwrites the trId and the dispatcher answers 6028 to the
     * app's what.
     */
    @Test
    public void requestReachesTheDispatcherAndAnswersTheAppsWhat() {
        OnePassManager manager = new OnePassManager(RuntimeEnvironment.getApplication(), app);
        assertEquals(1200, manager.request("tr-1", 20001));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, replies.size());
        assertEquals(20001, replies.get(0).what);
        Bundle result = replies.get(0).getData();
        assertEquals(6028, result.getInt(OnePassManager.RESULT_CODE));
    }

    /** One request at a time: a second one while the first is pending is refused, then allowed again. */
    @Test
    public void busyUntilTheAnswerIsHandedBack() {
        OnePassManager manager = new OnePassManager(RuntimeEnvironment.getApplication(), app);
        assertEquals(1200, manager.request("tr-1", 40001));
        assertEquals(6073, manager.request("tr-2", 40001));
        assertEquals(6028, manager.request(null, 40001));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1200, manager.request("tr-3", 40001));
    }

    /** Deleting a token while a request is pending is refused before the stored token is touched. */
    @Test
    public void aBusyDeleteTokenIsRefusedFirst() {
        OnePassManager manager = new OnePassManager(RuntimeEnvironment.getApplication(), app);
        assertEquals(1200, manager.request("tr-1", 40001));
        assertEquals(6073, manager.deleteToken("student", 40001));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
