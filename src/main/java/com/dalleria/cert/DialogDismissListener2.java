/*
 * Dialog button handler that dismisses whatever dialog CertInputActivity's dialog field currently
 * holds.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

final class DialogDismissListener2
  implements DialogInterface.OnClickListener
{
  final CertInputActivity activity;
  
  DialogDismissListener2(CertInputActivity owner)
  {
    activity = owner;
  }
  
  public void onClick(DialogInterface dialogInterface, int which)
  {
    activity.dialog.dismiss();
  }
}
