package kr.ac.caldania.kmobile.extend;

import com.sz.fspmobile.interfaces.DefaultMyAppConfig;

import kr.ac.caldania.kmobile.MyWebMainFrameActivity;

/**
 * The app's own screens (named by R.string.fsp_myConfigName): its intro and its web main page. The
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
}
