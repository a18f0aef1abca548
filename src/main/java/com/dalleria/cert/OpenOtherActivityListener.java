/*
 * Click handler that opens CertAuthModeActivity from the certificate detail screen, with an intent
 * that carries no extras.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

final class OpenOtherActivityListener implements View.OnClickListener {

	OpenOtherActivityListener(CertDetailActivity certDetailActivity) {
		this.activity = certDetailActivity;
	}

	public void onClick(View view) {
		Intent intent= new Intent(this.activity,CertAuthModeActivity.class);
		this.activity.startActivity(intent);
	}
	final CertDetailActivity activity;
}
