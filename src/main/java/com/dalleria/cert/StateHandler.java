/*
 * Updates CertLoadActivity's views from message codes. Codes 1 to 5 and 8 set the primary and
 * secondary texts and call updateLabels with matching values. Code 6 calls import1Start, and codes
 * 9 and 10 toggle the start and stop buttons so exactly one is enabled. Code 1 also posts code 10
 * through the activity's handler. Codes with no branch, such as 7, are ignored.
 */
package com.dalleria.cert;

import android.os.Handler;
import android.os.Message;

import com.dalleria.crypto.KSSha2;
import com.dalleria.crypto.KSW_EncDecCrypto;

final class StateHandler extends Handler {

  StateHandler(final CertLoadActivity activityRef) {
    activity = activityRef;
  }

  @Override
  public void handleMessage(Message param) {

    // Splits activity.code into three four-character groups joined by decoded separators; the code
    // must be at least 12 characters or substring throws. For 123456789012 the groups are 1234,
    // 5678 and 9012.
    if (param.what == 1) {

      String front = activity.code.substring(0, 4);
      String middle = activity.code.substring(4, 8);
      String suffix = activity.code.substring(8, 12);

      StringBuilder builder = new StringBuilder();
      builder.insert(0, front);
      builder.append(KSW_EncDecCrypto.decode(""));
      builder.append(middle);
      builder.append(KSSha2.decode(""));
      builder.append(suffix);

      activity.codeView.setText(builder.toString());
      activity.primaryText.setText(activity.primaryValue);
      activity.secondaryText.setText(activity.secondaryValue);

      activity.updateLabels(activity.primaryValue, KSW_EncDecCrypto.decode(""));

      // Posted after the views are updated, so the button switch to the running state comes last.
      activity.handler.sendMessage(activity.handler.obtainMessage(10));

      return;
    }

    // Code 2 shows the alternate values but labels them with a text built from separator and
    // suffix.
    if (param.what == 2) {
      activity.primaryText.setText(activity.altPrimary);
      activity.secondaryText.setText(activity.altSecondary);

      StringBuilder builder = new StringBuilder();
      builder.insert(0, KSSha2.decode(""));
      builder.append(activity.separator);
      builder.append(KSW_EncDecCrypto.decode(""));
      builder.append(activity.suffix);

      activity.updateLabels(activity.altPrimary, builder.toString());
      return;
    }

    if (param.what == 3) {
      activity.primaryText.setText(activity.primaryValue);
      activity.secondaryText.setText(activity.secondaryValue);

      activity.updateLabels(activity.primaryValue, activity.secondaryValue);
      return;
    }

    if (param.what == 4) {
      activity.primaryText.setText(activity.altPrimary);
      activity.secondaryText.setText(activity.altSecondary);

      activity.updateLabels(activity.altPrimary, activity.altSecondary);
      return;
    }

    // Code 5 takes both texts and labels from decoded constants rather than from activity fields.
    if (param.what == 5) {
      activity.primaryText.setText(KSSha2.decode(""));
      activity.secondaryText.setText(KSW_EncDecCrypto.decode(""));

      activity.updateLabels(KSSha2.decode(""), KSW_EncDecCrypto.decode(""));
      return;
    }

    if (param.what == 6) {
      activity.import1Start();
      return;
    }

    if (param.what == 8) {
      activity.primaryText.setText(activity.altPrimary);
      activity.secondaryText.setText(activity.altSecondary);

      activity.updateLabels(activity.altPrimary, KSSha2.decode(""));
      return;
    }

    // Code 9 enables start and disables stop, and code 10 does the reverse.
    if (param.what == 9) {
      activity.startButton.setEnabled(true);
      activity.stopButton.setEnabled(false);
      return;
    }

    if (param.what == 10) {
      activity.startButton.setEnabled(false);
      activity.stopButton.setEnabled(true);
      return;
    }
  }

  final CertLoadActivity activity;

}
