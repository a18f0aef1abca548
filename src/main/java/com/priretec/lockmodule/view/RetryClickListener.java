/*
 * Dialog click handler that calls the pattern view's retry for any button, since the which
 * argument is not checked.
 */
package com.priretec.lockmodule.view;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final PatternCustomView view;

    RetryClickListener(PatternCustomView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
                    view.retry();
    }
}
