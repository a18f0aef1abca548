/*
 * On click, starts FileCryptActivity from the MainActivity3 it was built with and leaves that
 * activity running underneath.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

final class LaunchHomeClickListener implements android.view.View.OnClickListener {

	final MainActivity3 activity;

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(activity, FileCryptActivity.class);
		activity.startActivity(intent);
	}

	LaunchHomeClickListener(MainActivity3 mainactivity3) {
		activity = mainactivity3;
	}
}
