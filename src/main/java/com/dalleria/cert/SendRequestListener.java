/*
 * Starts certificate issuance when the issue button is pressed.
 */
package com.dalleria.cert;

import android.os.Message;
import android.view.View;

final class SendRequestListener implements View.OnClickListener {

  SendRequestListener(final KeyIssueActivity ref) {
    activity = ref;
  }

  @Override
  public void onClick(View param) {
	  // Message 33 is queued before the worker thread starts, so it is handled ahead of anything
	  // that thread posts to the same handler.
	  Message message = activity.handler.obtainMessage(33);
      activity.handler.sendMessage(message);
      new Thread(new IssueTask(activity)).start();
      return;
  }

  final KeyIssueActivity activity;

}
