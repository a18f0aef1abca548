package com.quarira.transkey;

import android.content.DialogInterface;

/** Closes a message dialog of TransKeyView. */
class MinMessageCancelListener implements DialogInterface.OnClickListener {
    final TransKeyView host;

    MinMessageCancelListener(TransKeyView host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
