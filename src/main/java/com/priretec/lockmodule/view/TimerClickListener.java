/*
 * Click handler that calls setTimer on the pattern view's authView on every click, whichever view
 * was clicked.
 */
package com.priretec.lockmodule.view;

import android.view.View;

class TimerClickListener implements View.OnClickListener {

    final PatternCustomView view;

    TimerClickListener(PatternCustomView view) {

        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.authView.setTimer();
    }
}
