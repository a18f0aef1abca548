/*
 * Main-thread handler that shows a CertPinActivity result. For message codes 1, 2 and 3 it copies
 * userText into statusView and pendingValue into resultText, then raises an alert titled with
 * userText.
 */
package com.dalleria.cert;

import android.os.Handler;
import android.os.Message;

import com.dalleria.crypto.KSBigInt;
import com.dalleria.crypto.KSHex;

final class ResultHandler2
  extends Handler
{
  final CertPinActivity activity;
  
  public void handleMessage(Message msg)
  {
    if (msg.what == 1)
    {
      activity.statusView.setText(activity.userText);
      activity.resultText.setText(activity.pendingValue);
      activity.showAlert(activity.userText, KSBigInt.decodeText(""));
      return;
    }
    if (msg.what == 2)
    {
      activity.statusView.setText(activity.userText);
      activity.resultText.setText(activity.pendingValue);
      // Code 2 is the only case that shows pendingValue itself as the alert message; codes 1 and 3
      // use decoded texts, and any other code does nothing.
      activity.showAlert(activity.userText, activity.pendingValue);
      return;
    }
    if (msg.what == 3)
    {
      activity.statusView.setText(activity.userText);
      activity.resultText.setText(activity.pendingValue);
      activity.showAlert(activity.userText, KSHex.decodeText(""));
    }
  }
  
  ResultHandler2(CertPinActivity owner)
  {
    activity = owner;
  }
}
