/*
 * Dialog button listener that closes the dialog stored on CertFormActivity, whichever button was
 * pressed.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

final class DismissCertDialogListener implements
        android.content.DialogInterface.OnClickListener {
	final CertFormActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses the activity's own dialog field, not the dialog argument.
        this.activity.dialog.dismiss();
    }

    DismissCertDialogListener(CertFormActivity activity) {
        this.activity = activity;
    }
}
