package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

final class RegisterButtonListener implements View.OnClickListener {
    final MainActivity2 activity;

    RegisterButtonListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, CertAuthModeActivity.class));
    }
}
