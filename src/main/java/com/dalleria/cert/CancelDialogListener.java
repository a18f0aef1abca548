/*
 * Dialog button handler that cancels the dialog it was clicked in; the stored activity reference
 * is not used by onClick.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

	CancelDialogListener(SecureSendActivity secureSendActivity) {
		this.activity = secureSendActivity;
	}

	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.cancel();
	}

	final SecureSendActivity activity;
}
