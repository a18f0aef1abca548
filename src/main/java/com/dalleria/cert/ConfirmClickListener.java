package com.dalleria.cert;

import android.view.View;

import com.dalleria.ksw.RSKSWCertManager;

final class ConfirmClickListener implements View.OnClickListener {
    final CertInputActivity activity;

    ConfirmClickListener(CertInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        RSKSWCertManager manager = RSKSWCertManager.getInstance(activity.getApplicationContext());
        if (manager == null) {
            activity.showMessageDialog("", String.valueOf(RSKSWCertManager.getLibraryState(activity.getApplicationContext())));
            return;
        }
        activity.attemptCount++;
        activity.showMessageDialog("", String.valueOf(manager.checkPassword(activity.selectedCert, activity.passwordText.getText().toString().getBytes())));
    }
}
