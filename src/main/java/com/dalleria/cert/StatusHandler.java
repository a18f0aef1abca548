/*
 * Handler for SecureSendActivity that reacts to channel status messages. It hides the progress
 * dialog and then branches on the code. Code 0 shows the channel's sid. Code 2 decrypts a response
 * string. Codes 1 and above 10, as well as negative codes, fetch the server certificate and show a
 * status text.
 */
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
		// Runs before the branch, so the progress dialog is hidden for any code, including the 3
		// to 10 codes that do nothing else.
		activity.progressDialog.hide();
		if (message.what == 0) {
			String sid = this.activity.channel.getSid();
			// A null or empty sid falls back to a decoded text in certText.
			if ((sid != null) && !sid.equals(""))
				activity.certText.setText(sid);
			else
				activity.certText.setText(RSKSWKeystore
						.decodeText(""));

		} else if ((message.what != 1) && (message.what <= 10)) {
			if (message.what == 2) {
				String response = (String) message.obj;
				Log.e("raon",
						DialogHelper2
								.decodeText("") + response);
				int round = 0;
				// Decrypts the same base64 response up to 1000 times, logging the pass count and
				// free memory each pass. The decrypted result is discarded, and the first
				// RSKSWException ends the loop.
				while (round < 1000)
					try {
						this.activity.channel.decrypt(response.getBytes(), RSKSWChannelEncrypt.RSKSW_CHE_ENCODING_BASE64);
						Log.d("raon", round
								+ RSKSWKeystore
										.decodeText("")
								+ Runtime.getRuntime().freeMemory());
						Log.d("raon",
								DialogHelper2
										.decodeText("") + response.length());
						Log.e("raon",
								RSKSWKeystore
										.decodeText("")
										+ null);
						round++;
					} catch (RSKSWException e) {
						RSKSWLog.printStackTrace(e);
						Log.d("raon", DialogHelper2
						.decodeText(
														"") + e.getMessage());
						break;
					}
			}
		} else {
			byte serverCert[] = activity.channel.getServerCert();
			// chainVerify is called before the null check below and its result is unused. sidText
			// then depends only on whether any certificate bytes were returned.
			RSKSWChannelEncrypt.chainVerify(serverCert, null);
			if ((serverCert != null) && (serverCert.length != 0))
				activity.sidText.setText(RSKSWKeystore
						.decodeText(""));
			else
				activity.sidText.setText(DialogHelper2.decodeText(""));
		}
	}

	final SecureSendActivity activity;
}
