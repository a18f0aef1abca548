package kr.ac.caldania.kmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.webkit.WebView;

import com.dalleria.touchen.onepass.sdk.OnePassManager;
import com.dalleria.touchen.onepass.stub.OnePassServerStub;

import kr.ac.caldania.kmobile.extend.ExtIntroActivity;
import kr.ac.caldania.kmobile.server.AppServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * OnePassActivity's registration, started from a page (ExtRunApi.run, the extras in the name's query):
 * allowed AAIDs and requestServiceRegist from the business server stand-in, the trId through OnePassManager
 * to its dispatcher, and the code the dispatcher reports.
 */
@RunWith(RobolectricTestRunner.class)
public class OnePassActivityTest {
    private final OnePassServerStub onePass = new OnePassServerStub();
    private AppServer server;
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.restart();
        server = run.server;
        // An installed app is signed; the host's package has no signature until given one.
        shadowOf(run.app().getPackageManager()).getInternalMutablePackageInfo(run.app().getPackageName())
                .signatures = new Signature[] {new Signature(new byte[] {0x30, 0x03, 0x02, 0x01, 0x01})};
        onePass.start();
        // The service allows no authenticator yet, so the device check (what 41) ends at once and
        // the registration alone goes through OnePassManager.
        onePass.addService(OnePassConfig.getSiteId(), OnePassConfig.getSvcId());
    }

    @After
    public void tearDown() {
        OnePassManager.SetWriteableLog(false);
        onePass.stop();
        server.stop();
    }

    @Test
    public void registrationFromAPageReachesTheDispatcherAndEndsWithItsCode() throws Exception {
        OnePassManager.SetWriteableLog(true);
        run.start(new Intent(run.app(), ExtIntroActivity.class));
        WebView web = run.runUntilScreen(MyWebMainFrameActivity.class).getWebview().getWebView();
        String page = Uri.encode(AppServer.ROOT + "/app/main.html");
        String args = new JSONArray().put("OnePassActivity?url=" + page + "&userId=01000001111&gbn=1").toString();
        AppRun.pagePrompt(web, "ExtRunApi", "run", args, "cb1", false);

        Intent intent = shadowOf(run.app()).getNextStartedActivity();
        assertEquals("01000001111", intent.getStringExtra("userId"));
        assertEquals(AppServer.ROOT + "/app/main.html", intent.getStringExtra("url"));
        OnePassActivity activity = (OnePassActivity) run.start(intent);
        run.runUntilTrue(() -> String.valueOf(AppRun.dialogText()).contains("(6028)"));

        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        run.idle();
        assertTrue(activity.isFinishing());
        // with OnePass's log on, the device secret given to setInitInfo is not written to it
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(OnePassConfig.getSvcId())));
    }
}
