/*
 * A click handler on CertPinActivity that parses the port, stores a new RSKSWICRProtocol in the
 * activity, and then starts CertVerifyTask on a new thread so the password check and export run
 * off the UI thread.
 */
package com.dalleria.cert;

import android.view.View;

import com.dalleria.ksw.RSKSWICRProtocol;

final class ProtocolStartListener implements View.OnClickListener {
    final CertPinActivity activity;

    @Override
    public void onClick(View view) {
        int port;
        try {
            // Non-numeric or empty port text shows an alert with the parse message and stops
            // before any protocol object is built.
            port = Integer.parseInt(activity.secondInput.getText().toString());
        } catch (NumberFormatException e) {
            activity.showAlert("", String.valueOf(e.getMessage()));
            return;
        }
        activity.icrProtocol = new RSKSWICRProtocol(activity.pinInput.getText().toString(), port,
                "".getBytes());
        new Thread(new CertVerifyTask(this)).start();
    }

    ProtocolStartListener(CertPinActivity activity) {
        this.activity = activity;
    }
}
