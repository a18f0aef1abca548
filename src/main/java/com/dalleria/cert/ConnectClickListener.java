/*
 * Button handler that starts the detail activity's connect step.
 */
package com.dalleria.cert;

import android.view.View;

import com.dalleria.ksw.RSKSWException;

final class ConnectClickListener implements View.OnClickListener {

	ConnectClickListener(CertDetailActivity3 certDetailActivity3) {
		this.activity = certDetailActivity3;
	}

	public void onClick(View view) {
		try {
			this.activity.connect();
		} catch (RSKSWException rskswexception) {
			// An RSKSWException from connect is only printed to the stack trace, so the click ends
			// without any feedback on screen.
			rskswexception.printStackTrace();
		}
	}

	final CertDetailActivity3 activity;
}
