/*
 * Runnable that acts on a finished pattern input according to the timer's patternMode. It either
 * calls the view's register, change-verify, change or authentication path, or itself handles
 * local/remote authentication, pattern detection, result delivery and restoring input. The timer
 * supplies the entered secret, extras, message and result, and its secret is wiped once the switch
 * completes. On a failed authentication it starts a fresh PatternTimer that covers a 3000 ms
 * recovery period.
 */
package com.priretec.lockmodule.view;

import android.graphics.Color;

import com.priretec.lockmodule.core.DbPatternStore;
import com.priretec.lockmodule.core.FilePropertyStore;
import com.priretec.lockmodule.patternlock.PatternDisplayMode;
import com.dalleria.common.logger.OnePassLogger;

class PatternMessageRunnable implements Runnable {

    final PatternTimer timer;

    PatternMessageRunnable(PatternTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        OnePassLogger.d("", DbPatternStore.decodeString(""),
                FilePropertyStore.xorDecode(""));
        OnePassLogger.i("", DbPatternStore.decodeString(""),
                FilePropertyStore.xorDecode("") + timer.patternMode);

        // isAuthen stays false unless mode 3 gets true back from reqLocalRemoteAuth; an exception
        // there is only logged, so it is handled like a failed authentication.
        boolean isAuthen = false;
        switch (timer.patternMode) {
            case 1:
                timer.view.regist(timer.secret);
                break;
            case 8:
                timer.view.changeVerify(timer.secret, timer.extras);
                break;
            case 7:
                timer.view.change(timer.secret, timer.message,
                        timer.secret, timer.extras);
                break;
            case 2:
                timer.view.authentication(timer.secret, timer.secret);
                break;
            case 3:
                try {
                    isAuthen = timer.view.lockManager.reqLocalRemoteAuth(timer.secret, true);
                } catch (Exception e) {
                    OnePassLogger.e("", DbPatternStore.decodeString(""),
                            FilePropertyStore.xorDecode("") + e.getMessage());
                }

                // On failure the wrong count is raised before any message is built, so the
                // displayed message, the spoken count and the reported result all carry the new
                // value; e.g. a third wrong try is spoken as 3 against getMaxWrongCnt().
                if (!isAuthen) {
                    timer.view.isPatternInputed = false;
                    timer.view.nWrongCnt += 1;
                    //패턴 에러 메시지 출력
                    timer.view.iAuthenViewResult
                            .AuthenMessage(PatternAuthView.MODE_DESC,
                                    timer.view.lockManager.getMessage(),
                                    timer.view.nWrongCnt);

                    //오류 안내 음성 출력
                    timer.view.setTTS(timer.view.getResources().getString(
                            timer.view.getResourceId(
                                    DbPatternStore.decodeString(""),
                                    FilePropertyStore.xorDecode(""))) +
                            timer.view.getResources().getString(
                                    timer.view.getResourceId(
                                            DbPatternStore.decodeString(""),
                                            FilePropertyStore.xorDecode(""))));

                    //오류 횟수 음성 출력
                    timer.view.setTTS(
                            timer.view.lockManager.getMessage() +
                                    DbPatternStore.decodeString("") +
                                    timer.view.nWrongCnt +
                                    FilePropertyStore.xorDecode("") +
                                    timer.view.patternDesign.getMaxWrongCnt() +
                                    DbPatternStore.decodeString(""));

                    //재시도 가능
                    timer.view.setTTS(
                            timer.view.getResources().getString(
                                    timer.view.getResourceId(
                                            FilePropertyStore.xorDecode(""),
                                            DbPatternStore.decodeString(""))));

                    //인증 실패 결과 전달
                    timer.view.iAuthenViewResult.AuthenResult(isAuthen,
                            timer.view.nPatternMode, timer.view.nWrongCnt, null);
                    // Storing the count through lockManager keeps its wrong count equal to the
                    // view's nWrongCnt after each failure.
                    timer.view.lockManager.setWrongCount(timer.view.nWrongCnt);

                    //패턴 색상을 실패 상태로 변경
                    timer.view.patternView.setDisplayMode(
                            PatternDisplayMode.WRONG);

                    //3초 후 패턴 입력 상태를 복구한다.
                    PatternTimer nextTimer = new PatternTimer(
                            timer.view, 3000L,
                            3000L, 0, null);
                    // The pattern stays in the WRONG display mode and input stays marked as not
                    // entered until this timer's recovery runs.
                    nextTimer.start();
                } else {
                    // On success the wrong count is reset to zero and stored, and the result below
                    // reports 0 as the count.
                    timer.view.isPatternInputed = true;
                    timer.view.nWrongCnt = 0;
                    timer.view.lockManager.setWrongCount(timer.view.nWrongCnt);

                    //인증 성공할 경우
                    timer.view.iAuthenViewResult.AuthenMessage(
                            PatternAuthView.MODE_AUTH_TEXT,
                            timer.view.getResources().getString(
                                    timer.view.getResourceId(
                                            DbPatternStore.decodeString(""),
                                            FilePropertyStore.xorDecode(""))) +
                                    timer.view.getResources().getString(
                                            timer.view.getResourceId(
                                                    DbPatternStore.decodeString(""),
                                                    FilePropertyStore.xorDecode(""))),
                            timer.view.nWrongCnt);
                    //인증
                    timer.view.iAuthenViewResult.AuthenResult(isAuthen,
                            timer.view.nPatternMode, 0, null);
                }
                break;
            // Mode 5 leaves all handling to the view's setPatternDetected.
            case 5:
                timer.view.setPatternDetected();
                break;
            // Mode 4 marks the pattern as entered and disables further input before handing the
            // timer's result to the listener, then clears timer.result so the timer no longer
            // holds it.
            case 4:
                timer.view.isPatternInputed = true;
                timer.view.patternView.setInputEnabled(false);
                timer.view.iAuthenViewResult
                        .AuthenResult(false, timer.view.nPatternMode,
                                timer.view.nWrongCnt, timer.result);
                timer.result = null;
                break;
            // Mode 0 restores input only while the view's isTimerStarted flag is set; otherwise
            // nothing is changed here.
            case 0:
                //패턴 입력이 재시도 가능한 상태로 바뀐다.
                if (timer.view.isTimerStarted) {
                    //View를 초기화한다.
                    timer.view.clear();

                    // Resetting the entered flag after clear() allows a new pattern to be
                    // accepted.
                    timer.view.isPatternInputed = false;

                    //원래의 색상을 복구한다.
                    timer.view.patternView
                            .setDotColor(Color.parseColor(
                                    timer.view.patternDesign
                                            .getPointColor()));

                    // Colors come from patternDesign strings through Color.parseColor, which
                    // throws IllegalArgumentException for a string it cannot parse, leaving the
                    // remaining steps undone.
                    timer.view.patternView
                            .setCircleColor(
                                    Color.parseColor(
                                            timer.view.patternDesign
                                                    .getSelPointColor()));
                    timer.view.patternView
                            .setPathColor(
                                    Color.parseColor(
                                            timer.view.patternDesign
                                                    .getLineColor()));
                    // The view is re-enabled after its colors are reset, and the dot and line
                    // alpha are then reapplied from the design.
                    timer.view.patternView.setEnabled(true);
                    timer.view.patternView.setDotAplha(
                            timer.view.patternDesign
                                    .getPatternDotAlpha());
                    //선의 투명도를 조절한다.
                    timer.view.patternView
                            .setLineAlpha(timer.view.patternDesign
                                    .getPatternLineAlpha());
                    //재시도 가능 메시지 출력
                    timer.view.iAuthenViewResult.AuthenMessage(
                            PatternAuthView.MODE_REMOVE_DESC,
                            "",
                            timer.view.nWrongCnt);
                }
                break;
            // Any other mode only shows a description message with the current wrong count.
            default:
                timer.view.iAuthenViewResult.AuthenMessage(
                        PatternAuthView.MODE_DESC, FilePropertyStore.xorDecode(""),
                        timer.view.nWrongCnt);
                break;
        }

        // The secret is wiped after the switch, so any branch that needs it must use it before
        // this point.
        timer.wipeSecret();

        OnePassLogger.i("", DbPatternStore.decodeString(""),
                FilePropertyStore.xorDecode("") +
                        timer.patternMode);
        OnePassLogger.d("", DbPatternStore.decodeString(""),
                FilePropertyStore.xorDecode(""));
    }
}
