/*
 * Click handler that posts message 33 to KeyIssueActivity's handler and then starts KeyIssueTask
 * on a new thread for that activity.
 */
package com.dalleria.cert;

import android.view.View;

final class SendClickListener
  implements View.OnClickListener
{
  final KeyIssueActivity activity;
  
  public void onClick(View view)
  {
    activity.handler.sendMessage(activity.handler.obtainMessage(33));
    Thread thread = new Thread(new KeyIssueTask(activity));
    thread.start();
  }
  
  SendClickListener(KeyIssueActivity owner)
  {
    activity = owner;
  }
}
