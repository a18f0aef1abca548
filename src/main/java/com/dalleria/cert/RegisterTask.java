package com.dalleria.cert;

import com.dalleria.crypto.KSBase64;

/** Fetches the demo server's certificate (base64) for the secure channel, then lets the handler check it. */
final class RegisterTask implements Runnable {
    final SecureSendActivity activity;

    RegisterTask(SecureSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (ChannelKeyLoader.encUrl != null && ChannelKeyLoader.encUrl.length() > 0) {
            String cert = activity.session.send(ChannelKeyLoader.encUrl, "", "").trim();
            activity.channel.setServerCert(KSBase64.decode(cert));
        }
        activity.handler.sendMessage(activity.handler.obtainMessage(1));
    }
}
