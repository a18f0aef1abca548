/*
 * Dialog button listener that closes the dialog stored on CertDetailActivity, whichever button was
 * pressed.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

final class DismissDialogListener implements
        android.content.DialogInterface.OnClickListener {
    final CertDetailActivity activity

;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses the activity's own dialog field, not the dialog argument.
        this.activity.dialog.dismiss();
    }

    DismissDialogListener(CertDetailActivity activity) {
        this.activity = activity;
    }
}
