/*
 * A dialog button callback that first dismisses the CertListActivity's errorDialog and then
 * finishes that activity, so acknowledging the error also closes the screen.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

final class DismissFinishListener implements DialogInterface.OnClickListener {
    final CertListActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.errorDialog.dismiss();
        activity.finish();
    }

    DismissFinishListener(CertListActivity activity) {
        this.activity = activity;
    }
}
