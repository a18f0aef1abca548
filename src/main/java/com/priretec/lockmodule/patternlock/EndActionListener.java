/*
 * Animator listener that runs an optional follow-up action when an animation ends, so work can be
 * chained after it; a null action is skipped.
 */
package com.priretec.lockmodule.patternlock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class EndActionListener extends AnimatorListenerAdapter {

    final PatternView view;
    final Runnable action;

    EndActionListener(PatternView view, Runnable action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (action != null) {
            action.run();
        }
    }
}
