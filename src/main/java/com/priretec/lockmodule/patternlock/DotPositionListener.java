/*
 * Per-frame update listener that moves one dot and changes its size by blending fixed start and
 * end values with the animator's current fraction, then redraws the owning view.
 */
package com.priretec.lockmodule.patternlock;

import android.animation.ValueAnimator;

/**
 * 점의 위치, 크기를 변경하는 애니메이션 수행시 호출되는 콜백함수 정의
 */
class DotPositionListener implements ValueAnimator.AnimatorUpdateListener {

    final PatternView view;
    final DotState dot;

    final float startX;
    final float startY;

    final float endX;
    final float endY;

    final float startScale;
    final float endScale;

    DotPositionListener(PatternView view, DotState dot,  float startX, float endX, float startY,
                        float endY, float startScale, float endScale) {
        this.view = view;
        this.dot = dot;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.startScale = startScale;
        this.endScale = endScale;
    }

    /**
     * 애니메이션 상태를 갱신한다.
     *
     * @param animation 애니메이션 관련 객체
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        // The animator must produce Float values or this cast fails; t runs from 0 to 1, e.g.
        // startX 10, endX 30 and t 0.25 give x = 15.
        final float t = (Float) animation.getAnimatedValue();
        dot.x = (1 - t) * startX + t * endX;
        dot.y = (1 - t) * startY + t * endY;
        // The radius is half of the view's mDotSize times the blended scale; with mDotSize 20,
        // startScale 1, endScale 0 and t 0.5 it becomes 10 × 0.5 = 5.
        dot.radius = view.mDotSize / 2 * ((1 - t) * startScale + t * endScale);
        view.invalidate();
    }
}
