package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

final class ConfirmButtonListener implements View.OnClickListener {
    final ButtonActivity activity;

    ConfirmButtonListener(ButtonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, CertInputActivity.class));
    }
}
