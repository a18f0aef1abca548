package com.dalleria.cert;

import android.os.Handler;
import android.os.Message;

import com.dalleria.crypto.KSDer;
import com.dalleria.crypto.KSHmacSha;

final class DispatchHandler extends Handler {

	DispatchHandler(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	public void handleMessage(Message message) {
		if (message.what == 1) {
			String s = KSHmacSha
					.decodeText("");
			String s1 = KSDer
					.decodeText("");
			this.activity.showErrorDialog(s, s1);
		}
		else if (message.what == 2) {
			String s2 = KSHmacSha
					.decodeText("");
			this.activity.showErrorDialog(s2, "");
		}
		else if (message.what == 3) {
			String s3 = KSDer
					.decodeText("");
			String s4 = KSHmacSha
					.decodeText("");
			this.activity.showErrorDialog(s3, s4);
		}
		else if (message.what == 4) {
			String s5 = KSDer
					.decodeText("");
			this.activity.showErrorDialog(s5, this.activity.statusText);
		}
		else if (message.what == 5) {
			String s6 = KSHmacSha
					.decodeText("");
			String s7 = KSDer
					.decodeText("");
			this.activity.showErrorDialog(s6, s7);
		}
		else if (message.what == 6) {
			String s8 = KSHmacSha
					.decodeText("");
			String s9 = KSDer
					.decodeText("");
			this.activity.showErrorDialog(s8, s9);
		} else if (message.what == 7) {
			String s10 = KSHmacSha
					.decodeText("");
			String s11 = KSDer
					.decodeText("");
			this.activity.showErrorDialog(s10, s11);
		}
	}

	final MainActivity activity;
}
