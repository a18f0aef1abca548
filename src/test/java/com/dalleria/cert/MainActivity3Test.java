package com.dalleria.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.sz.pns.R;

/** The certificate screens from their start, MainActivity3, with no licence file: every licensed step is refused (-101). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivity3Test {
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends Activity> T open(Activity from, int buttonId, Class<T> screen) {
        from.findViewById(buttonId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void startsAndShowsTheLicenceRefusal() throws Exception {
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        await(() -> "-101".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((android.widget.TextView) main.findViewById(R.id.textPluginVersion)).getText().length() > 0);
    }

    /** A granted permission opens the next app, as on the first screen (MainActivity); a denial does not. */
    @Test
    public void aGrantedPermissionOpensTheNextApp() throws Exception {
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        main.onRequestPermissionsResult(0, new String[] {""}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onRequestPermissionsResult(0, new String[] {""}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        MainActivity3 main = Robolectric.buildActivity(MainActivity3.class).setup().get();

        open(main, R.id.btnUseCert, CertListActivity.class);
        assertNull(open(main, R.id.btnSavePasswd, SecureSendActivity.class).channel);
        ButtonActivity buttons = open(main, R.id.btnSavePasswdSecurityAuto, ButtonActivity.class);
        open(buttons, R.id.cert_button_confirm, CertInputActivity.class);
        open(main, R.id.btnFinish, FileCryptActivity.class);
        MainActivity2 second = open(main, R.id.btnRevoke, MainActivity2.class);
        open(second, R.id.bt_exit, CertListActivity.class);

        CertIssueActivity issue = open(main, R.id.btnRenewal, CertIssueActivity.class);
        issue.findViewById(R.id.btn).performClick();
        await(() -> issue.alertDialog != null);
        assertTrue(shadowOf(issue.alertDialog).getMessage().toString().contains("-101"));
    }
}
