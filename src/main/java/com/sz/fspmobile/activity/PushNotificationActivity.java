package com.sz.fspmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.util.AppHelper;

/**
 * receive push
 * 
 */
public class PushNotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		if (intent != null) {
			if (intent.getExtras() != null) {
				// The push payload is stored before routing, whichever branch follows.
				if (intent.getExtras().getBundle("PUSH_DATA") != null) {
					FSPConfig.setPushData(intent.getExtras().getBundle("PUSH_DATA"));
				}
			}
		}
		
		FSPConfig fspConfig = FSPConfig.getInstance();
		if (fspConfig != null && fspConfig.isCompletedInitApp()) {
			// the app is initialized, so open the push message page
			Logger.getLogger().debug("\ud478\uc2dc \uba54\uc2dc\uc9c0\uc13c\ud130\ub85c \uc774\ub3d9\ud569\ub2c8\ub2e4.");
			// This activity only routes the push. It closes itself here and when another activity
			// is alive, but not on the intro path.
			PushNotificationActivity.this.finish();
			AppHelper.moveToPushMessagePage(this, false);

		} else {

			if (fspConfig != null) {
				Activity activity = fspConfig.getCurrentActivity();

				// The app is not initialized but an activity is registered: the payload is kept
				// and no page is opened.
				if (activity != null) {
					// another activity is alive, so just bring it to the front
					Logger.getLogger().debug("\uc571\uc774 \uc2e4\ud589\ub418\uc9c0 \uc54a\uc558\uc9c0\ub9cc, \ub2e4\ub978 \uc561\ud2f0\ube44\ud2f0\uac00 \uc874\uc7ac\ud574\uc11c \ud654\uba74\uc744 \uac00\uc838\uc624\uae30\ub9cc \ud569\ub2c8\ub2e4.");
					PushNotificationActivity.this.finish();
					return;
				}

			}

			// the app is not running, so start it from the intro page
			Logger.getLogger().debug("\uc571\uc774 \uc2e4\ud589\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4. \uc2e4\ud589\ud558\ub3c4\ub85d \uc124\uc815\ud569\ub2c8\ub2e4.");

			// Used when there is no config or no current activity.
			AppHelper.moveToIntroPage(this);
		}
	}
}
