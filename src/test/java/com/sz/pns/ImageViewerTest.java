package com.sz.pns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.sz.fspmobile.activity.WebMainFrameActivity;
import com.sz.pns.common.ImageViewerActivity;

import kr.ac.caldania.kmobile.AppRun;
import kr.ac.caldania.kmobile.R;
import kr.ac.caldania.kmobile.server.AppServer;

import java.io.File;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The image viewer, opened from the running app with a board's attachment list: it pages the images marked
 * for display, fetches them from the server into its cache, and downloads the shown one on confirm.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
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
    public void showsMarkedImagesAndDownloadsTheShownOne() {
        run.launch();
        WebMainFrameActivity main = run.runUntilScreen(WebMainFrameActivity.class);
        main.startActivity(new Intent(main, ImageViewerActivity.class)
                .putExtra("imageUrlList", new String[] {"1::/files/::a1.png::1::Campus.png", "2::/files/::a2.doc::0::Notes.doc",
                        "3::/files/::a3.png::1::Map.png"})
                .putExtra("selectedIdx", "1"));
        ImageViewerActivity viewer = run.runUntilScreen(ImageViewerActivity.class);
        assertEquals(2, viewer.mPager.getAdapter().getCount());
        assertEquals(1, viewer.mPager.getCurrentItem());

        File cached = new File(run.app().getCacheDir(),
                "bulletin/" + Integer.toHexString((AppServer.ROOT + "/files/a3.png").hashCode()) + "_a3.jpg");
        run.runUntilTrue(cached::exists);
        run.runUntilTrue(() -> {
            for (int i = 0; i < viewer.mPager.getChildCount(); i++) {
                ImageViewTouch page = viewer.mPager.getChildAt(i).findViewById(R.id.imgAtt);
                if (page.getDrawable() == null) return false;
            }
            return viewer.mPager.getChildCount() == 2;
        });

        viewer.findViewById(R.id.btnDownload).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle();
        DownloadManager dm = (DownloadManager) run.app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        Cursor c = dm.query(new DownloadManager.Query());
        c.moveToFirst();
        assertEquals(AppServer.ROOT + "/files/a3.png", c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
        assertEquals("Map.png", c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE)));
    }
}
