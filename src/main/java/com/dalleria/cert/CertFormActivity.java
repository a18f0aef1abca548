package com.dalleria.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Button;

import com.dalleria.crypto.KSBigInt;
import com.dalleria.ksw.RSKSWCertificate;
import com.sz.pns.R;

/** Shows the selected certificate's subject in a dialog over a form whose button does nothing yet. */
public final class CertFormActivity extends Activity {
    AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cert_form);
        ((Button) findViewById(R.id.cert_form_button)).setOnClickListener(new EmptyClickListener2(this));
        RSKSWCertificate cert = SelectedCertHolder.getSelectedCert();
        dialog = new DialogHelper2(this, KSBigInt.decodeText(""), cert == null ? "" : cert.getSubjectDn()).getAlertDialog()
                .setPositiveButton(KSBigInt.decodeText(""), new DismissCertDialogListener(this)).create();
        dialog.show();
    }
}
