/*
 * Dialog button handler whose onClick does nothing, so pressing the button just lets the dialog
 * follow its default button behaviour.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {

	EmptyClickListener(CertDetailActivity2 certDetailActivity2){
		this.activity = certDetailActivity2;
	}
	public void onClick(DialogInterface dialogInterface, int i) {
	}

	final CertDetailActivity2 activity;
}
