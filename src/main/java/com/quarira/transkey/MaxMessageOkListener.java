package com.quarira.transkey;

import android.content.DialogInterface;

/** Closes a message dialog of TransKeyView. */
class MaxMessageOkListener implements DialogInterface.OnClickListener {
    final TransKeyView host;

    MaxMessageOkListener(TransKeyView host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
