package com.dalleria.cert;

import com.dalleria.ksw.RSKSWCertManager;

final class CertCheckTask implements Runnable {

	CertCheckTask(LibraryCheckActivity libraryCheckActivity) {
		this.activity = libraryCheckActivity;
	}

	public void run() {
		if (RSKSWCertManager.getInstance(this.activity) != null)
			this.activity.handler.sendMessage(this.activity.handler
					.obtainMessage(1));
		else
			this.activity.handler
					.sendMessage(this.activity.handler.obtainMessage(RSKSWCertManager
							.getLibraryState(this.activity
									.getApplicationContext())));
	}

	final LibraryCheckActivity activity;
}
