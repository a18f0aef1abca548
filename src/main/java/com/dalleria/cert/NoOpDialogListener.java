/*
 * Dialog button listener tied to a MainActivity that ignores every button press.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity

;

    NoOpDialogListener(MainActivity activity) {
        this.activity = activity

;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
