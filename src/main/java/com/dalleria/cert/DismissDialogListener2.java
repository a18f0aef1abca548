/*
 * Closes the owning activity's current alert dialog when its button is pressed.
 */
package com.dalleria.cert;

import android.content.DialogInterface;

final class DismissDialogListener2 implements DialogInterface.OnClickListener {

  DismissDialogListener2(final CertPinActivity activityRef) {
    activity = activityRef;
  }

  @Override
  public void onClick(DialogInterface param, int which) {
    // Reads the dialog through the activity, which showAlert sets before this button can exist.
    activity.dialog.dismiss();
  }
  
  final CertPinActivity activity;

}
