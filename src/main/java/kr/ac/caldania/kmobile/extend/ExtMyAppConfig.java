package kr.ac.caldania.kmobile.extend;

import com.sz.fspmobile.interfaces.DefaultMyAppConfig;
import com.sz.fspmobile.service.ScreenLockActivity;

import kr.ac.caldania.kmobile.MyWebMainFrameActivity;

/**
 * The app's own screens (named by R.string.fsp_myConfigName): its intro, its web main page and its lock screen. The
 * push manager comes from R.string.fsp_pushManagerClassName.
 */
public class ExtMyAppConfig extends DefaultMyAppConfig {

    @Override
    public String getIntroPage() {
        return ExtIntroActivity.class.getName();
    }

    @Override
    public String getWebMainPage() {
        return MyWebMainFrameActivity.class.getName();
    }

    @Override
    public String getScreenLockPage() {
        return ScreenLockActivity.class.getName();
    }
}
