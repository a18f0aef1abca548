/*
 * Dialog button handler that dismisses the dialog it was clicked in; the stored activity is not
 * used.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {

	DialogDismissListener(CertDetailActivity certDetailActivity) {
		this.activity = certDetailActivity;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
	}

	final CertDetailActivity activity;
}
