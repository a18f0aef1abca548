/*
 * Controls an api can use on its host screen: title bar, menu bar, back button, title icon and
 * their text, screen orientation, running JavaScript in the page, and starting activities whose
 * results go back to a given api.
 */
package com.sz.fspmobile.api.spec;

import android.content.Intent;

public interface FSPApiActivity {
    void setVisibleTitlebar(boolean visible);
    void setVisibleMenubar(boolean visible);
    void setVisibleBackButton(boolean visible);
    boolean isVisibleBackButton();
    void setVisibleTitleIcon(boolean visible);
    boolean isVisibleTitleIcon();
    boolean isShowTitlebar();
    boolean isShowMenubar();
    String getTitleText();
    void setTitleText(String titleText);
    void setScreenOrientation(int screenOrientation);
    int getScreenOrientation();
    void loadJavascript(String js);
    void startActivityForResult(FSPApi fspApi, Intent intent, int requestCode);
    void remove();
    void overrideBack(String success);
    void setCurrentApi(FSPApi api, int requestCode);
}
