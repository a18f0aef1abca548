/*
 * Handler that updates KeyIssueActivity's progress bar, message dialog, toasts and next button
 * according to the code in each message. It reads the result fields the activity stored before
 * sending. Codes 33 and 44 toggle busy state. Codes 1, 5, 6 and 7 end work by hiding the progress
 * bar and reporting an outcome.
 */
package com.dalleria.cert;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.dalleria.crypto.KSBigInt;
import com.dalleria.crypto.KSPkcs1;
import com.dalleria.ksw.RSKSWLog;

final class ResultHandler extends Handler {

	ResultHandler(KeyIssueActivity keyIssueActivity) {
		this.activity = keyIssueActivity;
	}

	public void handleMessage(Message message) {
		// Logs the message code with the activity's resultCode and resultValue before any branch
		// runs, including for codes that no branch handles.
		RSKSWLog.e("",
				(new StringBuilder())
						.append(KSBigInt.decodeText(""))
						.append(message.what)
						.append(KSPkcs1.decodeText(""))
						.append(this.activity.resultCode)
						.append(KSBigInt.decodeText(""))
						.append(this.activity.resultValue)

						.toString());
		if (message.what == 1) {
			activity.progressBar.setVisibility(View.GONE);
			activity.showMessageDialog(
					activity.resultCode, activity.resultValue);
			// Code 1 shows the stored result in the dialog and as a toast. trim throws if
			// resultValue is null, so it must be set before code 1 is sent.
			Toast.makeText(this.activity, this.activity.resultValue.trim(), Toast.LENGTH_LONG)
					.show();
		} else{
			// Codes 5 and 6 show fixed decoded texts rather than the stored result. Code 7 below
			// only shows a toast.
			if (message.what == 5) {
				activity.progressBar.setVisibility(View.GONE);
				activity.showMessageDialog(
						KSPkcs1.decodeText(""),
						KSBigInt.decodeText(""));
				Toast.makeText(
						this.activity,
						KSPkcs1.decodeText(""),
						Toast.LENGTH_LONG).show();
			}
			else{
				if (message.what == 6) {
					activity.progressBar.setVisibility(View.GONE);
					activity.showMessageDialog(
							KSBigInt.decodeText(""),
							KSPkcs1.decodeText(""));
					Toast.makeText(
							this.activity,
							KSBigInt.decodeText(""),
							Toast.LENGTH_LONG).show();
				}
				else{
					if (message.what == 7) {
						activity.progressBar.setVisibility(View.GONE);
						Toast.makeText(
								this.activity,
								KSPkcs1.decodeText(""),
								Toast.LENGTH_LONG).show();
					} else{
						// Code 33 marks work as started by showing the progress bar and disabling
						// nextButton. Nothing in this handler enables the button again.
						if (message.what == 33) {
							activity.progressBar.setVisibility(View.VISIBLE);
							activity.nextButton.setEnabled(false);
						} else{
							if (message.what == 44){
								activity.progressBar.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
	}

	final KeyIssueActivity activity;
}
