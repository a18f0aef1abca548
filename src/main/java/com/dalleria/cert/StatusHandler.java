package com.dalleria.cert;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalleria.ksw.RSKSWChannelEncrypt;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWKeystore;
import com.dalleria.ksw.RSKSWLog;

final class StatusHandler extends Handler {

	StatusHandler(SecureSendActivity secureSendActivity) {
		this.activity = secureSendActivity;
	}

	public void handleMessage(Message message) {
		activity.progressDialog.hide();
		if (message.what == 0) {
			String sid = this.activity.channel.getSid();
			if ((sid != null) && !sid.equals(""))
				activity.certText.setText(sid);
			else
				activity.certText.setText(RSKSWKeystore
						.decodeText(""));

		} else if ((message.what != 1) && (message.what <= 10)) {
			if (message.what == 2) {
				String s1 = (String) message.obj;
				Log.e("raon",
						DialogHelper2
								.decodeText("") + s1);
				int i1 = 0;
				while (i1 < 1000)
					try {
						this.activity.channel.decrypt(s1.getBytes(), 1);
						Log.d("raon", i1
								+ RSKSWKeystore
										.decodeText("")
								+ Runtime.getRuntime().freeMemory());
						Log.d("raon",
								DialogHelper2
										.decodeText("") + s1.length());
						Log.e("raon",
								RSKSWKeystore
										.decodeText("")
										+ null);
						i1++;
					} catch (RSKSWException rsksw1) {
						RSKSWLog.printStackTrace(rsksw1);
						Log.d("raon", DialogHelper2
						.decodeText(
														"") + rsksw1.getMessage());
						break;
					}
			}
		} else {
			byte abyte0[] = activity.channel.getServerCert();
			RSKSWChannelEncrypt rskswencrypt = this.activity.channel;
			RSKSWChannelEncrypt.chainVerify(abyte0, null);
			if ((abyte0 != null) && (abyte0.length != 0))
				activity.sidText.setText(RSKSWKeystore
						.decodeText(""));
			else
				activity.sidText.setText(DialogHelper2.decodeText(""));
		}
	}

	final SecureSendActivity activity;
}
