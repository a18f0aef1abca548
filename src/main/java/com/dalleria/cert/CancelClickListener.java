/*
 * Dialog button handler that cancels the dialog it was clicked in, keeping the activity passed to
 * its constructor.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final SecureSendActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	CancelClickListener(SecureSendActivity activity) {
		this.activity = activity;
	}
}
