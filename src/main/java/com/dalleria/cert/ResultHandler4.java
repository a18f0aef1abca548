/*
 * Dismisses MainActivity3's progress dialog whenever a message arrives, then toasts a success text
 * for code 1, or for any other code a failure text with the numeric code embedded.
 */
package com.dalleria.cert;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalleria.crypto.KSHmacSha;
import com.dalleria.crypto.KSPkcs1PublicKey;

final class ResultHandler4 extends Handler {
	final MainActivity3 activity;

	@Override
	public void handleMessage(Message message) {
		// The dialog is dismissed first, so it closes on every outcome.
		activity.progDialog.dismiss();

		if (message.what == 1)
		{
			Toast.makeText(activity, KSPkcs1PublicKey.decode(""), Toast.LENGTH_SHORT).show();
			return;
		}
		
		String content = KSHmacSha.decode("");
		// For example, what = 3 gives the first decoded text, then 3, then the second decoded
		// text.
		content = content + message.what + KSPkcs1PublicKey.decode("");
		
		Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
	}

	ResultHandler4(final MainActivity3 target) {
		activity = target;
	}
}
