package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

final class RenewalClickListener implements View.OnClickListener {
    final MainActivity3 activity;

    RenewalClickListener(MainActivity3 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, CertIssueActivity.class));
    }
}
