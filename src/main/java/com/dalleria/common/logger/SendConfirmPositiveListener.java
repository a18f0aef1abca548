package com.dalleria.common.logger;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * "Send" of the log-send prompt: zips and sends the logs.
 */
class SendConfirmPositiveListener implements DialogInterface.OnClickListener {
    private final OPLoggerManager manager;
    private final Handler handler;

    SendConfirmPositiveListener(OPLoggerManager manager, Handler handler) {
        this.manager = manager;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        manager.sendLog(handler);
    }
}
