/*
 * A background task that sends the activity's lastCipher through its session to
 * ChannelKeyLoader.encUrl, strips two patterns from the reply, logs it, and passes it to the
 * activity handler as message 2 with the text as obj.
 */
package com.dalleria.cert;

import android.util.Log;

import com.dalleria.crypto.KSHmacSha;
import com.dalleria.ksw.RSKSWException;

final class SendRequestTask implements Runnable {
    final SecureSendActivity activity;

    @Override
    public void run() {
        try {
            String result = activity.session.send(ChannelKeyLoader.encUrl, KSHmacSha.ofMapImpl(""), activity.lastCipher);
            // replaceAll treats both removal strings as regular expressions, so any special
            // characters in them act as pattern syntax.
            result = result.replaceAll(RSKSWException.ofMapImpl(""), "");
            result = result.replaceAll(KSHmacSha.ofMapImpl(""), "");

            Log.e("", RSKSWException.ofMapImpl("") + result);

            activity.handler.sendMessage(activity.handler.obtainMessage(2, result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    SendRequestTask(SecureSendActivity activity) {
        this.activity = activity;
    }
}
