/*
 * Calls the activity's session.send with ChannelKeyLoader.encUrl1, a decoded string and the
 * activity's lastCipher. It URL-decodes the reply using the charset named by another decoded
 * string. The result is posted to the activity's handler as message 2, with the decoded text as
 * the message object.
 */
package com.dalleria.cert;

import com.dalleria.crypto.KSPkcs1PublicKey;
import com.dalleria.ksw.RSKSWSidManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

final class ResponseDecodeTask implements Runnable {
    final SecureSendActivity activity
;

    public void run() {
        try {
            String response = URLDecoder.decode(this.activity.session.send(ChannelKeyLoader.encUrl1, KSPkcs1PublicKey.decodeString(""), this.activity.lastCipher), RSKSWSidManager.decodeString(""));
            this.activity.handler.sendMessage(this.activity.handler.obtainMessage(2, response));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    ResponseDecodeTask(SecureSendActivity activity) {
        this.activity = activity;
    }
}
