package com.dalleria.cert;

import android.view.View;

final class SubmitClickListener implements View.OnClickListener {
    final CertIssueActivity activity;

    SubmitClickListener(CertIssueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.handler.sendEmptyMessage(33);
    }
}
