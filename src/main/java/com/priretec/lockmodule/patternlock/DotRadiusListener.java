package com.priretec.lockmodule.patternlock;

import android.animation.ValueAnimator;

/**
 * 점의 반지름 크기를 변경하는 애니메이션 수행시 호출되는 콜백 정의
 */
class DotRadiusListener implements ValueAnimator.AnimatorUpdateListener {

    final PatternView view;
    final DotState dot;

    DotRadiusListener(PatternView view, DotState dot) {
        this.view = view;
        this.dot = dot;
    }

    /**
     * 애니메이션 상태를 갱신한다.
     *
     * @param animation 애니메이션 관련 객체
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        dot.radius = (Float) animation.getAnimatedValue();
        view.invalidate();
    }
}
