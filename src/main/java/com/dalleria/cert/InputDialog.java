/*
 * Builds a text-entry alert once in the constructor, and showDialog displays it. Both the positive
 * and the negative button report to this object's onClick. onClick passes either the typed text or
 * null to the result target's callDialogResult.
 */
package com.dalleria.cert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dalleria.crypto.KSBigInt;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWSidManager;

public final class InputDialog
  implements DialogInterface.OnClickListener
{
  private AlertDialog.Builder dialogBuilder;
  private EditText inputField;
  private CertDetailActivity callback;
  final CertDetailActivity activity;
  
  public void showDialog()
  {
    dialogBuilder.show();
  }
  
  public void onClick(DialogInterface dialogInterface, int which)
  {
    // only the positive button passes the entered text on
    String result = null;
    // The negative button and any other button yield null, so callDialogResult receives null for a
    // cancel.
    if (which == DialogInterface.BUTTON_POSITIVE) {
      result = inputField.getText().toString();
    }
    try
    {
      // An RSKSWException from the callback is printed and not rethrown.
      callback.callDialogResult(result);
      return;
    }
    catch (RSKSWException e)
    {
      e.printStackTrace();
    }
  }
  
  public InputDialog(CertDetailActivity owner, CertDetailActivity resultTarget)
  {
    activity = owner;
    callback = resultTarget;
    // The builder and its EditText use resultTarget as their context, not owner.
    dialogBuilder = new AlertDialog.Builder(resultTarget);
    dialogBuilder.setTitle(KSBigInt.decodeText(""));
    dialogBuilder.setMessage(RSKSWSidManager.decodeText(""));
    inputField = new EditText(resultTarget);
    dialogBuilder.setView(inputField);
    dialogBuilder.setPositiveButton(KSBigInt.decodeText(""), this);
    dialogBuilder.setNegativeButton(RSKSWSidManager.decodeText(""), this);
  }
}
