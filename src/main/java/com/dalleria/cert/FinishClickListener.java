/*
 * Dialog button handler that closes KeyIssueActivity by calling finish, whichever button index is
 * reported.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

final class FinishClickListener
  implements DialogInterface.OnClickListener
{
  final KeyIssueActivity activity;
  
  FinishClickListener(KeyIssueActivity owner)
  {
    activity = owner;
  }
  
  public void onClick(DialogInterface dialogInterface, int which)
  {
    activity.finish();
  }
}
