package com.priretec.lockmodule.view;

import android.graphics.Color;

import com.priretec.lockmodule.core.DbPatternStore;
import com.priretec.lockmodule.core.FilePropertyStore;
import com.priretec.lockmodule.patternlock.PatternDisplayMode;
import com.dalleria.common.logger.OnePassLogger;

class PatternMessageRunnable implements Runnable {

    final PatternTimer message;

    PatternMessageRunnable(PatternTimer message) {
        this.message = message;
    }

    @Override
    public void run() {
        OnePassLogger.d("", DbPatternStore.decodeString(""),
                FilePropertyStore.xorDecode(""));
        OnePassLogger.i("", DbPatternStore.decodeString(""),
                FilePropertyStore.xorDecode("") + message.remaining);

        boolean isAuthen = false;
        switch (message.remaining) {
            case 1:
                message.view.regist(message.secret);
                break;
            case 8:
                message.view.changeVerify(message.secret, message.extras);
                break;
            case 7:
                message.view.change(message.secret, message.message,
                        message.secret, message.extras);
                break;
            case 2:
                message.view.authentication(message.secret, message.secret);
                break;
            case 3:
                try {
                    isAuthen = message.view.lockManager.reqLocalRemoteAuth(message.secret, true);
                } catch (Exception e) {
                    OnePassLogger.e("", DbPatternStore.decodeString(""),
                            FilePropertyStore.xorDecode("") + e.getMessage());
                }

                if (!isAuthen) {
                    message.view.isPatternInputed = false;
                    message.view.nWrongCnt += 1;
                    //패턴 에러 메시지 출력
                    message.view.iAuthenViewResult
                            .AuthenMessage(2,
                                    message.view.lockManager.getMessage(),
                                    message.view.nWrongCnt);

                    //오류 안내 음성 출력
                    message.view.setTTS(message.view.getResources().getString(
                            message.view.getResourceId(
                                    DbPatternStore.decodeString(""),
                                    FilePropertyStore.xorDecode(""))) +
                            message.view.getResources().getString(
                                    message.view.getResourceId(
                                            DbPatternStore.decodeString(""),
                                            FilePropertyStore.xorDecode(""))));

                    //오류 횟수 음성 출력
                    message.view.setTTS(
                            message.view.lockManager.getMessage() +
                                    DbPatternStore.decodeString("") +
                                    message.view.nWrongCnt +
                                    FilePropertyStore.xorDecode("") +
                                    message.view.patternDesign.getMaxWrongCnt() +
                                    DbPatternStore.decodeString(""));

                    //재시도 가능
                    message.view.setTTS(
                            message.view.getResources().getString(
                                    message.view.getResourceId(
                                            FilePropertyStore.xorDecode(""),
                                            DbPatternStore.decodeString(""))));

                    //인증 실패 결과 전달
                    message.view.iAuthenViewResult.AuthenResult(isAuthen,
                            message.view.nPatternMode, message.view.nWrongCnt, null);
                    message.view.lockManager.setWrongCount(message.view.nWrongCnt);

                    //패턴 색상을 실패 상태로 변경
                    message.view.patternView.setDisplayMode(
                            PatternDisplayMode.WRONG);

                    //3초 후 패턴 입력 상태를 복구한다.
                    PatternTimer message_1 = new PatternTimer(
                            message.view, 3000L,
                            3000L, 0, null);
                    message_1.start();
                } else {
                    message.view.isPatternInputed = true;
                    message.view.nWrongCnt = 0;
                    message.view.lockManager.setWrongCount(message.view.nWrongCnt);

                    //인증 성공할 경우
                    message.view.iAuthenViewResult.AuthenMessage(
                            5,
                            message.view.getResources().getString(
                                    message.view.getResourceId(
                                            DbPatternStore.decodeString(""),
                                            FilePropertyStore.xorDecode(""))) +
                                    message.view.getResources().getString(
                                            message.view.getResourceId(
                                                    DbPatternStore.decodeString(""),
                                                    FilePropertyStore.xorDecode(""))),
                            message.view.nWrongCnt);
                    //인증
                    message.view.iAuthenViewResult.AuthenResult(isAuthen,
                            message.view.nPatternMode, 0, null);
                }
                break;
            case 5:
                message.view.setPatternDetected();
                break;
            case 4:
                message.view.isPatternInputed = true;
                message.view.patternView.setInputEnabled(false);
                message.view.iAuthenViewResult
                        .AuthenResult(false, message.view.nPatternMode,
                                message.view.nWrongCnt, message.result);
                message.result = null;
                break;
            case 0:
                //패턴 입력이 재시도 가능한 상태로 바뀐다.
                if (message.view.isTimerStarted) {
                    //View를 초기화한다.
                    message.view.clear();

                    message.view.isPatternInputed = false;

                    //원래의 색상을 복구한다.
                    message.view.patternView
                            .setDotColor(Color.parseColor(
                                    message.view.patternDesign
                                            .getPointColor()));

                    message.view.patternView
                            .setCircleColor(
                                    Color.parseColor(
                                            message.view.patternDesign
                                                    .getSelPointColor()));
                    message.view.patternView
                            .setPathColor(
                                    Color.parseColor(
                                            message.view.patternDesign
                                                    .getLineColor()));
                    message.view.patternView.setEnabled(true);
                    message.view.patternView.setDotAplha(
                            message.view.patternDesign
                                    .getPatternDotAlpha());
                    //선의 투명도를 조절한다.
                    message.view.patternView
                            .setLineAlpha(message.view.patternDesign
                                    .getPatternLineAlpha());
                    //재시도 가능 메시지 출력
                    message.view.iAuthenViewResult.AuthenMessage(
                            7,
                            "",
                            message.view.nWrongCnt);
                }
                break;
            default:
                message.view.iAuthenViewResult.AuthenMessage(
                        2, FilePropertyStore.xorDecode(""),
                        message.view.nWrongCnt);
                break;
        }

        message.wipeSecret();

        OnePassLogger.i("", DbPatternStore.decodeString(""),
                FilePropertyStore.xorDecode("") +
                        message.remaining);
        OnePassLogger.d("", DbPatternStore.decodeString(""),
                FilePropertyStore.xorDecode(""));
    }
}
