/*
 * Shows the password entry screen for the certificate held in SelectedCertHolder, binding the
 * layout's title, name, password and message views and the two buttons to fields. The confirm and
 * cancel listeners receive this activity, so they reach those fields directly. onCreate reads the
 * selected certificate only once, so the holder must be filled before the activity starts.
 * showMessageDialog builds a one-button alert through DialogHelper2 and keeps it in the dialog
 * field.
 */
package com.dalleria.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleria.crypto.KSHmacSha;
import com.dalleria.crypto.KSPkcs1PublicKey;
import com.dalleria.ksw.RSKSWCertificate;
import com.sz.pns.R;

/**
 * This class shows a dialog for entering the password to use the certificate.
 */
public final class CertInputActivity
        extends Activity {
    /*|<[__Member_Variables__]>|=========================================================================================================*/
    RSKSWCertificate selectedCert;
    int attemptCount = 0;
    AlertDialog dialog;
    Handler handler;

    TextView titleText;
    TextView certNameText;
    TextView passwordText;
    TextView messageText;

    Button confirmButton;
    Button cancelButton;

    /*|<[__Method_Implements__]>|=======================================================================================================*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cert_input);

        // Whatever was last stored in the holder is used, which is null if nothing was stored.
        selectedCert = SelectedCertHolder.getSelectedCert();

        titleText = (TextView) findViewById(R.id.tv_verify_title);
        titleText.setText(KSHmacSha.ofMapImpl(""));

        // This view and the next two are cast to EditText, so the layout must declare EditText for
        // these ids or the cast throws ClassCastException.
        certNameText = (EditText) findViewById(R.id.tv_cert_name);

        passwordText = (EditText) findViewById(R.id.field_password);

        messageText = (EditText) findViewById(R.id.tv_message);

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        // Each listener is given this activity so it can read selectedCert and the input views
        // when clicked.
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new InputCancelListener(this));
    }

    // Show a dialog of message
    final void showMessageDialog(String title, String message) {
        DialogInterface.OnClickListener listener;
        // DialogHelper2 supplies a builder that already carries the title and message, so only the
        // button is added here.
        AlertDialog.Builder builder = new DialogHelper2(this, title, message).getAlertDialog();

        listener = new DialogDismissListener2(this);
        // The single positive button is labelled with the KSPkcs1PublicKey.ofMapImpl text, and the
        // built dialog is kept in the dialog field.
        builder.setPositiveButton(KSPkcs1PublicKey.ofMapImpl(""), listener);
        dialog = builder.create();
        dialog.show();
    }
}
