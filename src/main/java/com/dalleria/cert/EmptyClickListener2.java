/*
 * Click listener tied to a CertFormActivity whose click handler runs no code.
 */
package com.dalleria.cert;

import android.view.View;

final class EmptyClickListener2 implements View.OnClickListener {
    final CertFormActivity activity

;
    EmptyClickListener2(CertFormActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
    }
}
