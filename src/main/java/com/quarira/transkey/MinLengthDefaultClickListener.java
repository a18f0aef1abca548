package com.quarira.transkey;

import android.content.DialogInterface;

/** Closes a message dialog of TransKeyCtrl. */
class MinLengthDefaultClickListener implements DialogInterface.OnClickListener {
    final TransKeyCtrl host;

    MinLengthDefaultClickListener(TransKeyCtrl host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
