/*
 * Handles a click on a certificate detail screen by asking the activity to build its certificate
 * info text and showing that text in the activity's error dialog under a decoded title.
 */
package com.dalleria.cert;

import android.view.View;

import com.dalleria.crypto.KSHex;

/**
 * Click handler on a certificate detail screen.
 */
final class ActionClickListener implements View.OnClickListener {

	ActionClickListener(CertDetailActivity certDetailActivityval) {
		this.activity = certDetailActivityval;
	}

	public void onClick(View view) {
		String s = this.activity.buildCertInfo();
		this.activity
				.showErrorDialog(KSHex.decodeText(""), s);
	}

	final CertDetailActivity activity;
}
