/*
 * Listener that clears the dot's animator reference when an animation ends, so the dot does not
 * keep pointing at a finished ValueAnimator.
 */
package com.priretec.lockmodule.patternlock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ClearAnimatorListener extends AnimatorListenerAdapter {

    final PatternView view;
    final DotState dot;

    ClearAnimatorListener(PatternView view, DotState dot) {
        this.view = view;
        this.dot = dot;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
                    dot.animator = null;
    }
}
