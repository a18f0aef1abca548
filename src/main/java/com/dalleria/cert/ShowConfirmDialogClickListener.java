package com.dalleria.cert;

import android.view.View;

/**
 * Each click creates a new InputDialog, passing the CertDetailActivity as both arguments, and
 * shows it.
 */
final class ShowConfirmDialogClickListener implements android.view.View.OnClickListener {

	final CertDetailActivity activity;

	@Override
	public void onClick(View view) {
		(new InputDialog(activity, activity)).showDialog();
	}


	ShowConfirmDialogClickListener(CertDetailActivity certdetailactivity) {
		activity = certdetailactivity;
	}
}
