/*
 * Click listener that opens CertFormActivity from the certificate detail screen. It uses an
 * explicit intent with no extras, so nothing is passed to the form.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

final class OpenActivityClickListener implements View.OnClickListener {
    final CertDetailActivity activity

;
    public void onClick(View view) {
        Intent intent = new Intent(activity, CertFormActivity.class);
        activity.startActivity(intent);
    }

    OpenActivityClickListener(CertDetailActivity activity) {
        this.activity = activity;
    }
}
