/*
 * Dialog button handler that dismisses the activity's dialog field instead of the DialogInterface
 * passed in, so that field must refer to the dialog being shown.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

final class ErrorDialogDismissListener implements DialogInterface.OnClickListener {

	ErrorDialogDismissListener(CertDetailActivity3 certDetailActivity3) {
		this.activity = certDetailActivity3;
	}

	public void onClick(DialogInterface dialogInterface, int i) {
		this.activity.dialog.dismiss();
	}

	final CertDetailActivity3 activity;
}
