package com.priretec.lockmodule.patternlock;

import android.animation.ValueAnimator;

/**
 * 현재 그려지는 대상의 상태를 관리한다.
 */
public class DotState {

    /**
     * 원의 중심 좌표
     */
    public float lastX = Float.MIN_VALUE;
    public float lastY = Float.MIN_VALUE;

    /**
     * 현재 상태설정
     */
    int state;

    /**
     * 이전상태 설정
     */
    int prevState;

    /**
     * 현재 수행중인 애니메이션
     */
    public ValueAnimator animator;

    /**
     * x좌표
     */
    float x = 1f;
    /**
     * y좌표
     */
    float y;

    /**
     * 반지름
     */
    float radius;
}
