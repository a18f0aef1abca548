package com.dalleria.cert;

import com.dalleria.crypto.KSHmacSha;
import com.dalleria.crypto.KSW_EncDecCrypto;
import com.dalleria.ksw.RSKSWException;

import java.util.Hashtable;

/** Runs the key update and hands its result code and message to the screen's handler. */
final class IssueTask implements Runnable {
    final KeyIssueActivity activity;

    IssueTask(KeyIssueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Hashtable result = activity.issueCertificate();
            activity.resultCode = String.valueOf(result.get(KSW_EncDecCrypto.decode("")));
            activity.resultValue = String.valueOf(result.get(KSHmacSha.decode("")));
        } catch (RSKSWException e) {
            activity.resultCode = String.valueOf(e.errorCode);
            activity.resultValue = String.valueOf(e.getMessage());
        }
        activity.handler.sendMessage(activity.handler.obtainMessage(1));
    }
}
