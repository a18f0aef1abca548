/*
 * Tells the DefaultMyAppConfig base which screens to use: the login activity opens first, the main
 * activity is the web main page, the setting activity handles settings, and
 * PNSPushNotificationManager is named for push notifications. Main-page intents get
 * FLAG_ACTIVITY_CLEAR_TOP, so an existing main activity comes forward and the activities above it
 * close.
 */
package com.sz.pns.fsp;

import android.content.Context;
import android.content.Intent;

import com.sz.fspmobile.interfaces.DefaultMyAppConfig;
import com.sz.pns.main.PNSMainActivity;
import com.sz.pns.setup.PNSSettingActivity;
import com.sz.pns.user.PNSLoginActivity;

public class PNSAppConfig extends DefaultMyAppConfig {

    @Override
    public String getFirstMenuPage() {
        return PNSLoginActivity.class.getName();
    }

    @Override
    public String getWebMainPage() {
        return PNSMainActivity.class.getName();
    }

    @Override
    public Intent getWebMainPageIntent(Context context, String menuID, String url, String title, String attrs) {
        Intent intent = super.getWebMainPageIntent(context, menuID, url, title, attrs);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public String getSettingPage() {
        return PNSSettingActivity.class.getName();
    }

    @Override
    public Intent getSettingPageIntent(Context context) {
        // Falls back to PNSSettingActivity if getSettingPage returns null or empty, or names a
        // class that cannot be loaded.
        String cls = getSettingPage();
        if(cls == null || cls.length() == 0){
            cls = PNSSettingActivity.class.getName();
        }
        Intent intent = null;
        try {
            intent = new Intent(context, Class.forName(cls));
        } catch(ClassNotFoundException e){
            intent = new Intent(context, PNSSettingActivity.class);
        }
        return intent;
    }

    @Override
    public Intent getPushMessagePageIntent(Context context) {
        // Calls the base method directly, so push-message intents skip the CLEAR_TOP flag that
        // getWebMainPageIntent adds.
        return super.getWebMainPageIntent(context, null, null, null, null);
    }

    @Override
    public String getPushMessageNotificationClassName() {
        return PNSPushNotificationManager.class.getName();
    }

}
