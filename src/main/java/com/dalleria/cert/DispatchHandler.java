package com.dalleria.cert;

import android.os.Handler;
import android.os.Message;

import com.dalleria.crypto.KSDer;
import com.dalleria.crypto.KSHmacSha;

/**
 * Handler that turns numeric status codes sent to MainActivity into error dialogs, choosing a
 * title and body for each code from decoded texts.
 */
final class DispatchHandler extends Handler {

	DispatchHandler(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	/**
	 * Codes 1 to 7 each open one dialog through showErrorDialog, and any other what value is
	 * ignored. Dialogs are shown on this handler's thread.
	 */
	public void handleMessage(Message message) {
		if (message.what == 1) {
			String title = KSHmacSha
					.decodeText("");
			String text = KSDer
					.decodeText("");
			this.activity.showErrorDialog(title, text);
		}
		else if (message.what == 2) {
			String title = KSHmacSha
					.decodeText("");
			this.activity.showErrorDialog(title, "");
		}
		else if (message.what == 3) {
			String title = KSDer
					.decodeText("");
			String text = KSHmacSha
					.decodeText("");
			this.activity.showErrorDialog(title, text);
		}
		else if (message.what == 4) {
			String title = KSDer
					.decodeText("");
			// Code 4 uses the activity's statusText as the body, so that field must be set before
			// the message is sent.
			this.activity.showErrorDialog(title, this.activity.statusText);
		}
		else if (message.what == 5) {
			String title = KSHmacSha
					.decodeText("");
			String text = KSDer
					.decodeText("");
			this.activity.showErrorDialog(title, text);
		}
		else if (message.what == 6) {
			String title = KSHmacSha
					.decodeText("");
			String text = KSDer
					.decodeText("");
			this.activity.showErrorDialog(title, text);
		} else if (message.what == 7) {
			String title = KSHmacSha
					.decodeText("");
			String text = KSDer
					.decodeText("");
			this.activity.showErrorDialog(title, text);
		}
	}

	final MainActivity activity;
}
