package com.sz.fspmobile.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.sz.fspmobile.R;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.AppConfig;

import kr.ac.caldania.kmobile.AppRun;
import kr.ac.caldania.kmobile.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server choice: a start reply that lists servers opens the list; the chosen server is saved and the start goes on. */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    private AppServer server;
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.restart();
        server = run.server;
        server.servers.put("KMOBILE2", "KMobile second");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void chosenServerIsSavedAndStartedWith() {
        run.launch();
        ServerListActivity list = run.runUntilScreen(ServerListActivity.class);
        ListView rows = list.findViewById(R.id.serverList);
        assertEquals(2, rows.getAdapter().getCount());

        rows.performItemClick(null, 1, 1);
        run.runUntilScreen(WebMainFrameActivity.class);
        assertEquals("KMOBILE2", AppConfig.getSharedInstance().getServerID());
        assertEquals("KMOBILE2", FSPConfig.getInstance().getServerConfig().getServerID());
    }
}
