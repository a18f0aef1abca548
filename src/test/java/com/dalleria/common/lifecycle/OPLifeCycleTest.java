package com.dalleria.common.lifecycle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OPLifeCycleTest {
    @Test
    public void listenerHearsTheAppGoToTheBackgroundUntilRemoved() {
        // the provider the manifest declares; the host starts no providers by itself
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        List<Boolean> calls = new ArrayList<>();
        OPLifeCycle lifeCycle = new OPLifeCycle(calls::add);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause().stop();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(List.of(true), calls);

        lifeCycle.removeObserver();
        activity.start().resume().pause().stop();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(List.of(true), calls);
    }
}
