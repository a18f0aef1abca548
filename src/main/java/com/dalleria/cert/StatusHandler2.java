/*
 * Drives CertIssueActivity's issue flow by message code. Code 33 shows the progress bar, disables
 * submit and starts CertIssueTask; 44 hides the bar; 1 toasts the trimmed errorMessage; -1 shows
 * the error dialog.
 */
package com.dalleria.cert;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

final class StatusHandler2
  extends Handler
{
  final CertIssueActivity activity;
  
  public void handleMessage(Message msg)
  {
    if (msg.what == 1)
    {
      Toast.makeText(activity, activity.errorMessage.trim(), Toast.LENGTH_LONG).show();
      return;
    }
    if (msg.what == 33)
    {
      activity.progressBar.setVisibility(View.VISIBLE);
      activity.submitButton.setEnabled(false);
      new Thread(new CertIssueTask(activity)).start();
      return;
    }
    if (msg.what == 55)
    {
      // Code 55 is re-posted as -1 through activity.handler, so the error dialog appears on a
      // later dispatch rather than during this one.
      activity.handler.sendEmptyMessage(-1);
      return;
    }
    if (msg.what == 44)
    {
      activity.progressBar.setVisibility(View.GONE);
      return;
    }
    if (msg.what == -1) {
      activity.showErrorDialog(activity.resultCode, activity.errorMessage);
    }
  }
  
  StatusHandler2(CertIssueActivity owner)
  {
    activity = owner;
  }
}
