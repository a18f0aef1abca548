package com.dalleria.cert;

import android.view.View;

final class UnbindClickListener implements View.OnClickListener {
    final CertAuthModeActivity activity;

    UnbindClickListener(CertAuthModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.statusText.setText(String.valueOf(activity.certManager.delMultiAuthnrKey(activity.cert, activity.selectedOid)));
        } catch (Exception e) {
            activity.statusText.setText(e.getMessage());
        }
        activity.infoText.setText(activity.buildOidInfo());
    }
}
