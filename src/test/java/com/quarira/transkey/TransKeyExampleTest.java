package com.quarira.transkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The README's keypad example: each start stops where the stripped strings leave it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransKeyExampleTest {

    /** Global's static initializer splits a stripped string; the first use of Global fails there. */
    private static void assertStopsAtGlobal(Throwable thrown) {
        for (Throwable t = thrown; t != null; t = t.getCause()) {
            if (String.valueOf(t.getMessage()).contains(Global.class.getName())) {
                return;
            }
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals(Global.class.getName()) && e.getMethodName().equals("<clinit>")) {
                    return;
                }
            }
        }
        throw new AssertionError("stopped elsewhere", thrown);
    }

    @Test
    public void ctrlStopsAtGlobalBeforeShowingTheKeypad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TransKeyCtrl ctrl = new TransKeyCtrl(activity);
        try {
            ctrl.init(new Intent(), new FrameLayout(activity), new EditText(activity), new HorizontalScrollView(activity),
                    new LinearLayout(activity), new ImageButton(activity), new RelativeLayout(activity));
            ctrl.showKeypad(5);
            fail("the keypad came up");
        } catch (Throwable thrown) {
            assertStopsAtGlobal(thrown);
        }
    }

    @Test
    public void viewStopsAtItsHiddenInflaterName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            TransKeyView.copyFromData(activity, new TransKeyCipher("SEED"), new KeypadConfig(null));
            fail("the keypad view was built");
        } catch (NullPointerException thrown) {
            assertEquals("init", thrown.getStackTrace()[0].getMethodName());
            assertTrue(thrown.getMessage().contains("inflater"));
        }
    }
}
