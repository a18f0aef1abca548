package com.priretec.lockmodule;

import android.view.View;

/**
 * 다이얼로그 내용 영역을 누르면 대기 타이머를 다시 시작한다.
 */
class PatternLayoutClickListener implements View.OnClickListener {
    final PatternAuthDialog dialog;

    PatternLayoutClickListener(PatternAuthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.authView != null) {
            dialog.authView.setTimer();
        }
    }
}
