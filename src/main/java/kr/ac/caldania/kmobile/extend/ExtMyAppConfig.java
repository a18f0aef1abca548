package kr.ac.caldania.kmobile.extend;

import com.sz.fspmobile.interfaces.DefaultMyAppConfig;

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
        // Loaded by name: while it is out of the build, the default web main frame opens.
        return "kr.ac.caldania.kmobile.MyWebMainFrameActivity";
    }
}
