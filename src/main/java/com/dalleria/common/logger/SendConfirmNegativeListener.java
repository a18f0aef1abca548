package com.dalleria.common.logger;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * "Don't send" of the log-send prompt: notes the refusal and reports no send.
 */
class SendConfirmNegativeListener implements DialogInterface.OnClickListener {
    private final OPLoggerManager manager;
    private final Handler handler;

    SendConfirmNegativeListener(OPLoggerManager manager, Handler handler) {
        this.manager = manager;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        manager.setLogSendSucceed();
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putBoolean("sendResult", false);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
