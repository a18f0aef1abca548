/*
 * Runnable that shrinks a dot's radius from half the activated size back to half the normal size
 * over 192 ms, with no end action.
 */
package com.priretec.lockmodule.patternlock;

class StartRadiusRunnable implements Runnable {

    final PatternView view;
    final DotState dot;

    StartRadiusRunnable(PatternView view, DotState dot) {
        this.view = view;
        this.dot = dot;
    }

    @Override
    public void run() {

        view.startRadiusAnimation(view.mDotSizeActivated / 2, view.mDotSize / 2,
                192L, view.mFastOutSlowInInterpolator, dot, null);
    }
}
