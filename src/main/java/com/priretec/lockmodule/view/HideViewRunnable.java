/*
 * Runnable that hides the pattern view's status view with INVISIBLE, so the status view keeps its
 * layout space.
 */
package com.priretec.lockmodule.view;

import android.view.View;

class HideViewRunnable implements Runnable {

    final PatternCustomView view;

    HideViewRunnable(PatternCustomView view) {
        this.view = view;
    }

    @Override
    public void run() {

        view.statusView.setVisibility(View.INVISIBLE);
    }
}
