package com.priretec.lockmodule.view;

import com.priretec.lockmodule.LockStrings;
import com.priretec.lockmodule.core.PatternMessages;
import com.dalleria.common.OPHandler;
import com.dalleria.common.logger.OnePassLogger;

/**
 * 일정 시간 이후 작업을 수행하는 클래스
 */
class DelayedAction {

    /**
     * 패턴 View 객체
     */
    final PatternCustomView view;
    OPHandler handler;
    Runnable action;
    private long delayMillis;

    /**
     * DelayedAction 클래스의 생성자
     * @param view 패턴 View 객체
     * @param interval 인터벌 시간
     * @param duration 지연시간
     */
    DelayedAction(PatternCustomView view, long interval, long duration) {
        this.view = view;
        this.handler = new OPHandler();
        this.action = new AccessibilityAnnouncer(this);
        OnePassLogger.d("PatternCustomView",
                LockStrings.decode(""),
                PatternMessages.decodeString(""));
        OnePassLogger.i("PatternCustomView",
                LockStrings.decode(""),
                PatternMessages.decodeString("") + duration);
        delayMillis = duration;
        OnePassLogger.d("PatternCustomView",
                LockStrings.decode(""),
                PatternMessages.decodeString(""));
    }

    /**
     * 지연시간 이후 작업이 실행되도록 예약한다.
     */
    final void scheduleAction() {
        handler.postDelayed(action, delayMillis);
    }
}
