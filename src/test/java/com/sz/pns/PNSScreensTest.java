package com.sz.pns;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.util.AppHelper;
import com.sz.pns.common.PNSUser;
import com.sz.pns.fsp.PNSAppConfig;
import com.sz.pns.main.PNSMainActivity;
import com.sz.pns.setup.PNSSettingActivity;
import com.sz.pns.user.PNSLoginActivity;

import kr.ac.caldania.kmobile.AppRun;
import kr.ac.caldania.kmobile.R;
import kr.ac.caldania.kmobile.server.AppServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The PNS screens, with PNSAppConfig as the app's config (fsp_myConfigName): the start opens PNSMainActivity,
 * the setting menu PNSSettingActivity, the first menu PNSLoginActivity, whose login request the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class PNSScreensTest {
    private AppServer server;
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        AppRun.restartApp();
        Field f = AppConfig.class.getDeclaredField("myAppConfig");
        f.setAccessible(true);
        f.set(AppConfig.getSharedInstance(), new PNSAppConfig());
        server = new AppServer().start();
        run = new AppRun(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login(PNSLoginActivity login, String id, String pwd) {
        ((EditText) login.findViewById(R.id.editUserId)).setText(id);
        ((EditText) login.findViewById(R.id.editUserPwd)).setText(pwd);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void startSettingAndLoginOpenThePnsScreens() {
        run.launch();
        PNSMainActivity main = run.runUntilScreen(PNSMainActivity.class);

        AppHelper.moveByActivityName(main, AppHelper.MENU_ID_SETTING, false, false);
        run.runUntilScreen(PNSSettingActivity.class);

        AppHelper.moveByActivityName(main, AppHelper.MENU_ID_MENU, false, false);
        PNSLoginActivity login = run.runUntilScreen(PNSLoginActivity.class);
        assertEquals(View.GONE, login.findViewById(R.id.btnFindIdPwd).getVisibility()); // the server names no URL for them
        assertEquals(View.GONE, login.findViewById(R.id.btnRegister).getVisibility());
        login(login, "student", "wrong");
        run.runUntilTrue(() -> "The user ID or password is wrong.".equals(AppRun.dialogText()));

        login(login, "student", "pass1234");
        run.runUntilScreen(PNSMainActivity.class);
        assertEquals("Kim Student", PNSUser.getUser().getString("userNm"));
    }
}
