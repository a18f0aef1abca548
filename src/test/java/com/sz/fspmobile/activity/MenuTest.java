package com.sz.fspmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.sz.fspmobile.R;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.util.AppHelper;

import kr.ac.caldania.kmobile.AppRun;
import kr.ac.caldania.kmobile.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Menus from the server's menu reply: the icon menu, a sub menu list and the page of an entry. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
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
    public void menuEntriesOpenTheirSubMenuAndPage() {
        run.launch();
        WebMainFrameActivity main = run.runUntilScreen(WebMainFrameActivity.class);
        // The logged-out menu holds the level-1 entries only; their icons were fetched at the start.
        assertNotNull(FSPConfig.getInstance().getMenuConfig().getMenuItem("M01"));
        assertEquals(null, FSPConfig.getInstance().getMenuConfig().getMenuItem("M02"));
        assertTrue(server.bodiesOf("/app/icon/M01_n.png").size() == 1);

        // "%MENU%" (as a page's moveMenu sends it) opens the icon menu.
        AppHelper.moveByActivityName(main, AppHelper.MENU_ID_MENU, false, false);
        MenuIconActivity icons = run.runUntilScreen(MenuIconActivity.class);
        View services = icons.getWindow().getDecorView().findViewWithTag("M03");
        assertTrue(services.getBackground() instanceof android.graphics.drawable.StateListDrawable);

        services.performClick();
        MenuListActivity list = run.runUntilScreen(MenuListActivity.class);
        ListView rows = list.findViewById(R.id.menuList);
        int row = 0;
        while (!"Library".equals(String.valueOf(((com.sz.fspmobile.config.MenuItem) rows.getAdapter().getItem(row)).getMenuName()))) row++;
        rows.performItemClick(null, row, row);

        Activity page = run.runUntilScreen(WebMainFrameActivity.class);
        run.runUntilTrue(() -> AppRun.webUrl(page) != null);
        assertEquals(AppServer.ROOT + "/app/library.html", AppRun.webUrl(page));
    }
}
