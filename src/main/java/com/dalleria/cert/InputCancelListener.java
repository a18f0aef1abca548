package com.dalleria.cert;

import android.view.View;

final class InputCancelListener implements View.OnClickListener {
    final CertInputActivity activity;

    InputCancelListener(CertInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
