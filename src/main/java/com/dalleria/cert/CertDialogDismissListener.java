/*
 * Positive-button handler for CertDialogActivity's info dialog; it dismisses the dialog stored in
 * that activity's dialog field.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

final class CertDialogDismissListener
  implements DialogInterface.OnClickListener
{
  final CertDialogActivity activity;
  
  CertDialogDismissListener(CertDialogActivity owner)
  {
    activity = owner;
  }
  
  public void onClick(DialogInterface dialogInterface, int which)
  {
    activity.dialog.dismiss();
  }
}
