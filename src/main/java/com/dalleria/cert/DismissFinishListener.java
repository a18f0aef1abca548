package com.dalleria.cert;

import android.content.DialogInterface;

final class DismissFinishListener implements DialogInterface.OnClickListener {
    final CertListActivity activity;

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        activity.errorDialog.dismiss();
        activity.finish();
    }

    DismissFinishListener(CertListActivity arg0) {
        this.activity = arg0;
    }
}
