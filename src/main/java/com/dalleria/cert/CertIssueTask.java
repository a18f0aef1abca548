package com.dalleria.cert;

import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWException;

final class CertIssueTask implements Runnable {
    final CertIssueActivity activity;

    CertIssueTask(CertIssueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        RSKSWCertManager manager = RSKSWCertManager.getInstance(activity.getApplicationContext());
        if (manager == null) {
            activity.resultCode = String.valueOf(RSKSWCertManager.getLibraryState(activity.getApplicationContext()));
            activity.handler.sendEmptyMessage(-1);
            return;
        }
        try {
            activity.issueCertificate(manager);
        } catch (RSKSWException e) {
            activity.resultCode = String.valueOf(e.errorCode);
            activity.errorMessage = e.getMessage();
            activity.handler.sendEmptyMessage(-1);
        }
    }
}
