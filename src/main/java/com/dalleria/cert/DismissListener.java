package com.dalleria.cert;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    final CertLoadActivity activity;

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        activity.dialog.dismiss();
    }

    DismissListener(CertLoadActivity arg0) {
        this.activity = arg0;
    }
}
