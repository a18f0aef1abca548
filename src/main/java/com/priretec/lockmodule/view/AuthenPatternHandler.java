package com.priretec.lockmodule.view;

import android.os.Bundle;
import android.os.Message;

import com.dalleria.common.OPHandler;

/**
 * LockManager 가 넘겨준 바이오 서버 결과(등록 1000, 인증 1001, 잠금상태 1003, 변경 1006)를 패턴 화면에 반영한다.
 */
class AuthenPatternHandler extends OPHandler {
    final PatternAuthView view;

    AuthenPatternHandler(PatternAuthView authView) {
        view = authView;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        boolean success = data.getBoolean("");
        switch (msg.what) {
            case 1001:
                view.resultAuthentication(success, null, view.nWrongCnt + (success ? 0 : 1), view.lockManager.patternHash, data);
                break;
            case 1003:
                view.doOverMaxWrongCnt(null, data);
                break;
            case 1006:
                view.resultChange(success ? 1 : 0, null, view.nWrongCnt + (success ? 0 : 1));
                break;
            default:
                view.resultRegistration(success);
                break;
        }
    }
}
