/*
 * Runnable that checks whether an RSKSWCertManager instance can be obtained for the activity and
 * reports the outcome to the activity's ksswHandler as a message code.
 */
package com.dalleria.cert;

import com.dalleria.ksw.RSKSWCertManager;

final class CertCheckTask implements Runnable {

	CertCheckTask(MainActivity3 libraryCheckActivity) {
		this.activity = libraryCheckActivity;
	}

	public void run() {
		// A non-null manager sends code 1. Otherwise the library state value from getLibraryState
		// becomes the message's what. Going through the handler moves the handling onto that
		// handler's thread.
		if (RSKSWCertManager.getInstance(this.activity) != null)
			this.activity.ksswHandler.sendMessage(this.activity.ksswHandler
					.obtainMessage(1));
		else
			this.activity.ksswHandler
					.sendMessage(this.activity.ksswHandler.obtainMessage(RSKSWCertManager
							.getLibraryState(this.activity
									.getApplicationContext())));
	}

	final MainActivity3 activity;
}
