/*
 * Click handler that opens CertDialogActivity from the certificate detail screen, with an intent
 * that carries no extras.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

final class OpenSettingsListener implements View.OnClickListener {

	OpenSettingsListener(CertDetailActivity certDetailActivity) {
		this.activity = certDetailActivity;
	}

	public void onClick(View view) {
		Intent intent= new Intent(this.activity,CertDialogActivity.class);
		this.activity.startActivity(intent);
	}

	final CertDetailActivity activity;
}
