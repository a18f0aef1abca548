/*
 * Runs RaonHttpRequest.responseToSync on a separate thread with the given context, URL, body and
 * header. It wraps the returned Bundle in a Message and sends it to the handler, so the result is
 * handled on the handler's thread.
 */
package com.dalleria.common.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class SyncRequestThread extends Thread {
    final Context context;
    final String url;
    final String body;
    final String header;
    final Handler handler;

    SyncRequestThread(Context context, String url, String body, String header, Handler handler) {
        this.context = context;
        this.url = url;
        this.body = body;
        this.header = header;
        this.handler = handler;
    }

    @Override
    public void run() {
        // The blocking request runs on this thread, not the caller's.
        Bundle bundle = RaonHttpRequest.responseToSync(context, url, body, header);
        Message message = new Message();
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
