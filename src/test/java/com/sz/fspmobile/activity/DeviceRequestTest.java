package com.sz.fspmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.sz.fspmobile.R;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.config.UserConfig;
import com.sz.fspmobile.log.Logger;

import kr.ac.caldania.kmobile.AppRun;
import kr.ac.caldania.kmobile.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device registration: the request form, then the status page polling the server until it decides. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRequestTest {
    private AppServer server;
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.restart();
        server = run.server;
        server.autoApprove = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DeviceRequestStatusActivity request() {
        Activity form = run.start(AppConfig.getSharedInstance().getMyAppConfig().getDeviceRequestPageIntent(run.app()));
        ((EditText) form.findViewById(R.id.edMobileNo)).setText("01012345678");
        form.findViewById(R.id.btnReq).performClick();
        return run.runUntilScreen(DeviceRequestStatusActivity.class);
    }

    private String poll(DeviceRequestStatusActivity status) {
        TextView result = status.findViewById(R.id.txtResult);
        result.setText("");
        status.findViewById(R.id.btnReqConfirm).performClick();
        run.runUntilTrue(() -> result.length() > 0 || run.last() != status);
        return result.getText().toString();
    }

    @Test
    public void acceptedRequestGoesOnToTheStartPage() {
        DeviceRequestStatusActivity status = request();
        assertEquals("Q", UserConfig.getSharedInstance().getDeviceStatus());
        assertEquals(Logger.getLogger().getMessage("FMSVC00023"), poll(status));

        status.findViewById(R.id.btnReqConfirm).performClick();
        Activity main = run.runUntilScreen(WebMainFrameActivity.class);
        assertTrue(UserConfig.getSharedInstance().getDeviceID().startsWith("D"));
        run.runUntilTrue(() -> AppRun.webUrl(main) != null);
    }

    @Test
    public void rejectedDeviceIsToldAndCannotStart() {
        server.pendingDecision = "R";
        DeviceRequestStatusActivity status = request();
        poll(status);
        String reject = Logger.getLogger().getMessage("FMSVC00021");
        assertEquals(reject, poll(status));
        assertEquals("R", UserConfig.getSharedInstance().getDeviceStatus());

        Activity intro = run.launch();
        run.runUntilTrue(() -> reject.equals(AppRun.dialogText()));
    }
}
