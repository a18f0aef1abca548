/*
 * Click listener tied to a CertDetailActivity whose click handler runs no code.
 */
package com.dalleria.cert;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    final CertDetailActivity activity

;
    public void onClick(View view) {
    }

    NoOpClickListener(CertDetailActivity activity) {
        this.activity = activity;
    }
}
