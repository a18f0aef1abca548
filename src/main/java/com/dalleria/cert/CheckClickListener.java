package com.dalleria.cert;

import android.view.View;

final class CheckClickListener implements View.OnClickListener {
    final CertAuthModeActivity activity;

    CheckClickListener(CertAuthModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.certManager.setCertPwdModeMultiAuthnr(activity.selectedOid);
        boolean ok = activity.certManager.checkPassword(activity.cert, activity.secretInput.getText().toString().getBytes());
        activity.statusText.setText(String.valueOf(ok));
    }
}
