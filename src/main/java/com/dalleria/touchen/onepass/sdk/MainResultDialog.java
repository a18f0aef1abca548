package com.dalleria.touchen.onepass.sdk;

import android.os.Bundle;

import com.dalleria.touchen.onepass.sdk.common.SdkDialogBuilder;

/**
 * SDK 결과 팝업: 확인(MainDialogClickListener)을 누르면 SDK 화면을 정리하고 결과를 앱에 돌려준다
 */
class MainResultDialog {
    final Result parent;

    MainResultDialog(Result parent) {
        this.parent = parent;
    }

    void show(String message) {
        new SdkDialogBuilder(parent.activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new MainDialogClickListener(this))
                .show();
    }

    /** 팝업이 보여 주는 요청의 결과와 그 SDK 화면 */
    static class Result {
        final OPMainActivity activity;
        final Bundle resultBundle;

        Result(OPMainActivity activity, Bundle resultBundle) {
            this.activity = activity;
            this.resultBundle = resultBundle;
        }
    }
}
