package com.dalleria.cert;

import android.content.DialogInterface;

final class BackPressListener implements DialogInterface.OnClickListener {
    final CertListActivity activity;

    BackPressListener(CertListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onBackPressed();
    }
}
