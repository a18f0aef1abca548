package com.dalleria.cert;

import android.view.View;

import com.dalleria.ksw.RSKSWICRProtocol;

final class ProtocolStartListener implements View.OnClickListener {
    final CertPinActivity activity;

    @Override
    public void onClick(View view) {
        activity.icrProtocol = new RSKSWICRProtocol(activity.pinInput.getText().toString(), Integer.parseInt(activity.secondInput.getText().toString()),
                "".getBytes());
        new Thread(new CertVerifyTask(this)).start();
    }

    ProtocolStartListener(CertPinActivity activity) {
        this.activity = activity;
    }
}
