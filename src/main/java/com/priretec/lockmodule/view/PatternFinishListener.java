package com.priretec.lockmodule.view;

/**
 * 패턴 화면의 처리가 끝났음을 알린다.
 */
public interface PatternFinishListener {
    void onFinish();
}
