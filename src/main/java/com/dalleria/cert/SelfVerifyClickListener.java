/*
 * Runs a self-verification of the selected certificate using the two text inputs. It shows a toast
 * for the result code, and on success (code 0) closes the activity. Invalid password and failed
 * self-verification each get their own message. Any other code is shown inside the message.
 */
package com.dalleria.cert;

import android.view.View;
import android.widget.Toast;

import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWSidManager;

final class SelfVerifyClickListener implements View.OnClickListener {
	final CertEditActivity activity;

	@Override
	public void onClick(View v) {
		// secondInput is read as the pin and firstInput as the birth value.
		String pin = activity.secondInput.getText().toString();
		String birth = activity.firstInput.getText().toString();
		RSKSWCertManager manager = RSKSWCertManager.getInstance(activity.getApplicationContext());
		// getBytes uses the platform default charset. The birth bytes go before the pin bytes.
		int err = manager.selfVerify(activity.selectedCert, birth.getBytes(), pin.getBytes());

		if(err == 0) {
			Toast.makeText(activity, RSKSWSidManager.anyValidIdentifierName(""), Toast.LENGTH_LONG).show();
			activity.finish();
		} else if(err == RSKSWException.RSKSW_ERR_INVALID_PASSWORD) {
			Toast.makeText(activity, DialogHelper2.decode(""), Toast.LENGTH_LONG).show();
		} else if(err == RSKSWException.RSKSW_ERR_SELF_VERIFY_FAILED) {
			Toast.makeText(activity, RSKSWSidManager.anyValidIdentifierName(""), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(activity, DialogHelper2.decode("") + err + RSKSWSidManager.anyValidIdentifierName(""), Toast.LENGTH_LONG).show();
		}
	}

	SelfVerifyClickListener(CertEditActivity activity) {
		this.activity = activity;
	}
}
