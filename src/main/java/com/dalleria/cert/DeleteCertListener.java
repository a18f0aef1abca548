/*
 * Deletes the detail screen's certificate through the cert manager, shows a toast chosen by the
 * returned code, then returns to the list.
 */
package com.dalleria.cert;

import android.view.View;
import android.widget.Toast;

import com.dalleria.crypto.KSHmacSha;
import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWException;

final class DeleteCertListener implements View.OnClickListener {

  DeleteCertListener(final CertDetailActivity activityRef) {
    activity = activityRef;
  }

  @Override
  public void onClick(View param) {
//인증서 삭제

    RSKSWCertManager certManager = RSKSWCertManager
        .getInstance(activity.getApplicationContext());
    int errorCode = certManager.delCert(activity.cert);
    // delCert returning zero counts as success, and any other code shows the failure toast.
    if (errorCode == 0) {
      Toast.makeText(activity, RSKSWException.decode(""), Toast.LENGTH_LONG)
          .show();
    } else {
      Toast.makeText(activity, KSHmacSha.decode(""), Toast.LENGTH_LONG)
          .show();
    }
    // Runs after both outcomes, so the user leaves the detail screen even when deletion fails.
    activity.goToList();
  }

  final CertDetailActivity activity;

}
