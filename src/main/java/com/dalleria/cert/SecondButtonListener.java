package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

final class SecondButtonListener implements View.OnClickListener {
    final ButtonActivity activity;

    SecondButtonListener(ButtonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, CertHashActivity.class));
    }
}
