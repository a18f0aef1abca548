package com.dalleria.cert;

import android.os.Handler;
import android.os.Message;

import com.dalleria.crypto.KSBigInt;

final class ResultHandler3 extends Handler {
    final CertDetailActivity2 activity;

    ResultHandler3(CertDetailActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1) {
            activity.showErrorDialog(KSBigInt.decodeText(""), KSBigInt.decodeText(""));
        }
    }
}
