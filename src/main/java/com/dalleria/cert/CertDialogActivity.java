/*
 * Shows a titleless screen with a PIN field and an OK button for the certificate held by
 * SelectedCertHolder, and hands the OK click to OkClickListener with this activity. showInfoDialog
 * builds an alert through DialogHelper2 and keeps it in dialog, so that CertDialogDismissListener
 * can close it from the positive button.
 */
package com.dalleria.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleria.crypto.KSBigInt;
import com.dalleria.crypto.KSW_EncDecCrypto;
import com.dalleria.ksw.RSKSWCertificate;

public final class CertDialogActivity
  extends Activity
{
  /**
   * Assigned by showInfoDialog each time it runs; CertDialogDismissListener dismisses through this
   * field.
   */
  AlertDialog dialog;
  RSKSWCertificate cert;
  Button okButton;
  EditText pinInput;
  TextView infoText;
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // This must come before setContentView, because Android rejects window feature requests once
    // content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(com.sz.pns.R.layout.cert_dialog);
    cert = SelectedCertHolder.getSelectedCert();
    infoText = ((TextView)findViewById(2130903117));
    infoText.setText(KSW_EncDecCrypto.decodeText(""));
    pinInput = ((EditText)findViewById(2130903115));
    okButton = ((Button)findViewById(2130903114));
    okButton.setOnClickListener(new OkClickListener(this));
  }
  
  final void showInfoDialog(String title, String message)
  {
    DialogHelper2 helper = new DialogHelper2(this, title, message);
    AlertDialog.Builder builder = helper.getAlertDialog();
    builder.setPositiveButton(KSBigInt.decodeText(""), new CertDialogDismissListener(this));
    dialog = builder.create();
    dialog.show();
  }
}
