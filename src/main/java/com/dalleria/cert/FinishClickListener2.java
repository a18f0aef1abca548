/*
 * Closes the CertHashActivity this listener was built with when the attached view is clicked.
 */
package com.dalleria.cert;

import android.view.View;

final class FinishClickListener2 implements android.view.View.OnClickListener {

	final CertHashActivity activity;

	@Override
	public void onClick(View view) {
		activity.finish();
	}

	FinishClickListener2(CertHashActivity certhashactivity) {
		activity = certhashactivity;
	}
}
