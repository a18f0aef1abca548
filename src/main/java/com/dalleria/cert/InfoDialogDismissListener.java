/*
 * Dialog button handler that dismisses the activity's alertDialog field instead of the clicked
 * DialogInterface, so that field must hold the dialog on screen.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

final class InfoDialogDismissListener implements DialogInterface.OnClickListener {

	InfoDialogDismissListener(CertIssueActivity certIssueActivity) {
		this.activity = certIssueActivity;
	}

	public void onClick(DialogInterface dialogInterface, int i) {
		this.activity.alertDialog.dismiss();
	}

	final CertIssueActivity activity;
}
