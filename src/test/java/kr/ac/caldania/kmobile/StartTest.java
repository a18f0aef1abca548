package kr.ac.caldania.kmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sz.fspmobile.activity.WebMainFrameActivity;
import com.sz.fspmobile.config.UserConfig;
import com.sz.fspmobile.log.Logger;

import kr.ac.caldania.kmobile.extend.ExtIntroActivity;
import kr.ac.caldania.kmobile.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: launcher (intro) -> device check and registration -> start config from the server
 * -> the start page in the web main frame. Prints each screen and the page the web view loads.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppServer server;
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.restart();
        server = run.server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherReachesTheStartPageServedByTheServer() {
        assertTrue(Logger.getLogger().isDebugEnabled()); // fsp_logLevel
        Activity intro = run.launch();
        assertTrue(intro instanceof ExtIntroActivity);

        WebMainFrameActivity main = run.runUntilScreen(WebMainFrameActivity.class);
        run.runUntilTrue(() -> AppRun.webUrl(main) != null);
        String url = AppRun.webUrl(main);
        System.out.println("web view: " + url);

        assertEquals(AppServer.ROOT + "/app/main.html", url);
        assertTrue(UserConfig.getSharedInstance().getDeviceID().startsWith("D"));
        assertTrue(Logger.getLogger().isDebugEnabled()); // the server's LogLvl
    }

    @Test
    public void deviceTheServerDidNotIssueGetsTheAppsOneDeviceNotice() throws Exception {
        run.launch();
        run.runUntilScreen(WebMainFrameActivity.class);
        server.stop();
        // The app again, its device kept, against a server that did not issue it: error 9800 at the start config.
        run = AppRun.restart();
        server = run.server;
        run.launch();
        run.runUntilTrue(() -> String.valueOf(AppRun.dialogText()).contains("<1인 1단말 보안 정책 적용 중>"));
    }
}
