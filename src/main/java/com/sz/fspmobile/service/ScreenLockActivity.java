package com.sz.fspmobile.service;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.sz.fspmobile.R;
import com.sz.fspmobile.config.UserConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.util.DialogHelper;

/**
 * The lock screen ScreenLockService opens after the idle time: the screen lock password
 * (UserConfig) closes it, and the service counts the idle time again.
 */
public class ScreenLockActivity extends Activity {

	private ScreenLockServiceBinder binder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fsp_screen_lock);
		binder = new ScreenLockServiceBinder(this);

		final EditText edPwd = (EditText) findViewById(R.id.edLockPwd);
		findViewById(R.id.btnUnlock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edPwd.getText().toString().equals(UserConfig.getSharedInstance().getScreenLockPassword())) {
					binder.getScreenLockService().closePasswordScreen();
					finish();
				} else {
					edPwd.setText("");
					DialogHelper.alert(ScreenLockActivity.this, Logger.getLogger().getMessage("FMACT00001"));
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// the screen stays locked until the password is entered
	}

	@Override
	protected void onDestroy() {
		binder.doUnbindService();
		super.onDestroy();
	}
}
