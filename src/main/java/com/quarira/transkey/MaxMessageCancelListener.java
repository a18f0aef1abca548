package com.quarira.transkey;

import android.content.DialogInterface;

/** Closes a message dialog of TransKeyView. */
class MaxMessageCancelListener implements DialogInterface.OnClickListener {
    final TransKeyView host;

    MaxMessageCancelListener(TransKeyView host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
