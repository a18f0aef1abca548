package com.sz.fspmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import kr.ac.caldania.kmobile.AppRun;
import kr.ac.caldania.kmobile.extend.ExtIntroActivity;
import kr.ac.caldania.kmobile.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The web main frame's own links and page loads: the web engine hands each fsp:// link and each finished
 * load to the client of the web view on top, as it does here.
 */
@RunWith(RobolectricTestRunner.class)
public class WebFrameTest {
    private AppServer server;
    private WebMainFrameActivity frame;

    @Before
    public void setUp() throws Exception {
        AppRun run = AppRun.restart();
        server = run.server;
        run.start(new Intent(run.app(), ExtIntroActivity.class));
        frame = run.runUntilScreen(WebMainFrameActivity.class);
        run.runUntilTrue(() -> AppRun.webUrl(frame) != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private WebView top() {
        return frame.getCurrentWebView().getWebView();
    }

    private boolean follow(String link) {
        return shadowOf(top()).getWebViewClient().shouldOverrideUrlLoading(top(), link);
    }

    @Test
    public void fspLinksOpenAndCloseWindowsAndSetTheBars() {
        // fsp_useTitlebar=true, fsp_useMenubar=false
        assertTrue(frame.isShowTitlebar());
        assertFalse(frame.isShowMenubar());

        assertTrue(follow("fsp://type=popup|url=/app/notice.html|attrs=title=Notices;menubar=Y"));
        assertEquals(2, frame.getWebViewListCount());
        assertTrue(frame.getCurrentWebView().isChildView());
        assertEquals(AppServer.ROOT + "/app/notice.html", shadowOf(top()).getLastLoadedUrl());
        assertEquals("Notices", frame.getTitleText());
        assertTrue(frame.isShowMenubar());
        assertTrue(follow("fsp://type=closepopup|callback=refresh()"));
        assertEquals(1, frame.getWebViewListCount());
        assertTrue(shadowOf(top()).getLastLoadedUrl().startsWith("javascript:try { refresh()}"));

        assertTrue(follow("fsp://type=new|url=/app/my.html|attrs=titlebar=N"));
        assertEquals(2, frame.getWebViewListCount());
        assertFalse(frame.getCurrentWebView().isChildView());
        assertFalse(frame.isShowTitlebar());
        assertTrue(follow("fsp://type=closenew"));
        assertEquals(1, frame.getWebViewListCount());

        assertTrue(follow("fsp://type=link|url=/app/library.html|attrs=title=Library;titlebar=Y"));
        assertEquals(1, frame.getWebViewListCount());
        assertEquals(AppServer.ROOT + "/app/library.html", shadowOf(top()).getLastLoadedUrl());
        assertEquals("Library", frame.getTitleText());
        assertTrue(frame.isShowTitlebar());
        assertTrue(follow("fsp://type=link|url=/app/library.html|attrs=title=Seats 50%"));
        assertEquals("Seats 50%", frame.getTitleText()); // not URL-encoded: shown as given
        // A link without a url is not the frame's.
        assertFalse(follow("fsp://type=popup"));
    }

    @Test
    public void eachPageLoadGetsTheIncludedScriptsAndTheLoadCall() {
        assertTrue(follow("fsp://type=popup|url=/app/notice.html"));
        shadowOf(top()).getWebViewClient().onPageFinished(top(), AppServer.ROOT + "/app/notice.html");
        // fsp_includeScriptFiles (on the app's server) and fsp_loadScriptName
        String loader = shadowOf(top()).getLastLoadedUrl();
        assertTrue(loader.contains("_jsLoader.addJavascript('" + AppServer.ROOT + "/app/js/fsp.mobile.js');"));
        assertTrue(loader.contains("fspReady();"));
    }
}
