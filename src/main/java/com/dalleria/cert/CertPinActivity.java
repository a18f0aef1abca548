/*
 * Screen that collects a PIN across several input fields for the certificate taken from
 * SelectedCertHolder. onCreate wires text watchers that move focus between fields as they fill,
 * and gives the submit button to ProtocolStartListener. showAlert builds a dialog through
 * DialogHelper2 and keeps it in the dialog field so DismissDialogListener2 can close it. The
 * fields are package-private so the listener and handler classes can read and write them directly.
 */
package com.dalleria.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleria.crypto.KSDer;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWICRProtocol;

public final class CertPinActivity extends Activity {

  static final String emptyValueA = "";
  static final String emptyValueB = "";
  static final String emptyValueC = "";

  EditText firstInput;
  EditText secondInput;
  byte[] cachedBytes;
  EditText segmentInput;
  TextView resultText;
  EditText hiddenInput;

  AlertDialog dialog; //Alert Dialog
    
  EditText pinInput;
  byte[] buffer;
  String pendingValue;
  RSKSWCertificate selectedCert;
  TextView statusView;
  Button submitButton;
  EditText lastInput;
  RSKSWICRProtocol icrProtocol;
  String userText;

  Handler handler = new ResultHandler2(this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(com.sz.pns.R.layout.cert_pin);
    // The certificate comes from a shared holder rather than from the launching intent, and it is
    // read before any listener is created.
    selectedCert = SelectedCertHolder.getSelectedCert();

    submitButton = findViewById(R.id.bt_ok);
    statusView = findViewById(R.id.pinArea);
    resultText = findViewById(R.id.copyright);
    hiddenInput = findViewById(R.id.card_view);

    pinInput = findViewById(R.id.issuer_DN);
    secondInput = findViewById(R.id.issuer_emailAddress);
    firstInput = findViewById(R.id.serialNumber);

    // Focus starts in the first field with the cursor at position zero, and that field's watcher
    // moves focus on from there.
    firstInput.requestFocus();
    firstInput.setSelection(0);
    firstInput.addTextChangedListener(new SecondPinFocusWatcher(this));

    segmentInput = findViewById(R.id.seperatorTextView);
    segmentInput.addTextChangedListener(new AutoFocusWatcher(this));

    lastInput = findViewById(R.id.subject_emailAddress);
    lastInput.addTextChangedListener(new PinFocusWatcher(this));

    submitButton.setOnClickListener(new ProtocolStartListener(this));
  }

  /**
   * Each call replaces the dialog field, so the positive button dismisses only the most recently
   * shown dialog.
   */
  final void showAlert(final String title, final String message) {
    DialogHelper2 dialogBuilder = new DialogHelper2(this, title, message);

    AlertDialog.Builder builder = dialogBuilder.getAlertDialog();
    builder.setPositiveButton(KSDer.decode(""), new DismissDialogListener2(
            this));

    dialog = builder.create();
    dialog.show();
  }
}
