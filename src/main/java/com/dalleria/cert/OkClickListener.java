package com.dalleria.cert;

import android.view.View;

import com.dalleria.ksw.RSKSWCertManager;

final class OkClickListener implements View.OnClickListener {
    final CertDialogActivity activity;

    OkClickListener(CertDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        RSKSWCertManager manager = RSKSWCertManager.getInstance(activity.getApplicationContext());
        if (manager == null) {
            activity.showInfoDialog("", String.valueOf(RSKSWCertManager.getLibraryState(activity.getApplicationContext())));
            return;
        }
        activity.showInfoDialog("", String.valueOf(manager.checkPassword(activity.cert, activity.pinInput.getText().toString().getBytes())));
    }
}
