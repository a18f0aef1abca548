package com.quarira.transkey.cmvp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs doWork() on a worker thread; a message sent to handler comes back on the main thread
 * to doHandleMsg() and updateGUI().
 */
public abstract class BackgroundWorker {
    protected final Context context;
    private ProgressDialog dialog;

    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            doHandleMsg(message);
            updateGUI();
        }
    };

    public BackgroundWorker(Context context) {
        this.context = context;
    }

    public abstract void doWork();

    public abstract void updateGUI();

    public abstract void doHandleMsg(Message message);

    public void StartWork(boolean showDialog) {
        if (showDialog) {
            dialog = ProgressDialog.show(context, null, null, true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                doWork();
            }
        }).start();
    }
}
