/*
 * Opens CertDetailActivity3 from the detail screen and passes ServerConfig2.TYPE_CMS_SIGN under a
 * decoded extra key.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

import com.dalleria.crypto.KSPkcs1;

final class OpenNextListener implements View.OnClickListener {

  OpenNextListener(final CertDetailActivity activityRef) {
    activity = activityRef;
  }

  @Override
  public void onClick(View param) {
    Intent intent = new Intent(activity, CertDetailActivity3.class);

    // The receiving screen must read the extra under the same decoded key for the type to arrive.
    intent.putExtra(KSPkcs1.decode(""), ServerConfig2.TYPE_CMS_SIGN);
    activity.startActivity(intent);
  }
  
  final CertDetailActivity activity;

}
