/*
 * Closes the attached dialog on any button press. The stored CertDetailActivity reference is kept
 * but not used in onClick.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

final class DismissDialogClickListener implements android.content.DialogInterface.OnClickListener {

	final CertDetailActivity activity;

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
	}

	DismissDialogClickListener(CertDetailActivity certdetailactivity) {
		activity = certdetailactivity;
	}
}
