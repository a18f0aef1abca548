/*
 * Starts SecureSendActivity from MainActivity3 with one string extra whose key and value both come
 * from decode calls.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

import com.dalleria.crypto.KSBigInt;
import com.dalleria.crypto.KSSha2;

final class OpenSessionListener implements View.OnClickListener {

  OpenSessionListener(final MainActivity3 activityRef) {
    activity = activityRef;
  }

  @Override
  public void onClick(View param) {
    Intent intent = new Intent(activity, SecureSendActivity.class);

    // Both key and value are decoded at click time, so each press builds a fresh intent carrying
    // the same extra.
    intent.putExtra(KSSha2.decode(""), KSBigInt.decode(""));
    activity.startActivity(intent);
  }
  
  final MainActivity3 activity;

}
