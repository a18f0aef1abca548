/*
 * A dialog button callback that dismisses whatever dialog CertLoadActivity currently holds in its
 * dialog field. Unlike the finishing variant, it leaves the activity open.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    final CertLoadActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dialog.dismiss();
    }

    DismissListener(CertLoadActivity activity) {
        this.activity = activity;
    }
}
