/*
 * On click, opens CertEditActivity over the CertDetailActivity it holds. The edit screen reads its
 * certificate from SelectedCertHolder, not from the intent.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

final class OpenEditActivityClickListener implements android.view.View.OnClickListener {

	final CertDetailActivity activity;

	OpenEditActivityClickListener(CertDetailActivity certdetailactivity) {
		activity = certdetailactivity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(activity, CertEditActivity.class);
		activity.startActivity(intent);
	}
}
