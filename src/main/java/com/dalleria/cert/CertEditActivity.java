/*
 * Sets up a title-less screen for the selected certificate with a label, two input fields and a
 * confirm button. Clicks on the button go to SelfVerifyClickListener, which receives this activity
 * and so can read the fields and the selectedCert set here.
 */
package com.dalleria.cert;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleria.ksw.RSKSWCertificate;

import kr.ac.caldania.kmobile.R;

public final class CertEditActivity extends Activity {
	TextView titleView;
	Button confirmButton;
	RSKSWCertificate selectedCert;
	Handler handler;
	int pendingCount = 0;
	TextView firstInput, secondInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.sz.pns.R.layout.cert_edit);
        // Read once at creation, so later changes to the holder are not seen by this screen.
        selectedCert = SelectedCertHolder.getSelectedCert();
        titleView = (TextView)findViewById(R.id.cert_confirm_cert_info);
        titleView.setText(DialogHelper2.decodeText(""));
        // Both inputs are looked up as EditText views but kept in TextView-typed fields;
        // firstInput is the new-password view.
        secondInput = (EditText)findViewById(R.id.cert_backup_new_pwd_trailing_button);
        firstInput = (EditText)findViewById(R.id.cert_backup_new_pwd);
        confirmButton = (Button)findViewById(R.id.sym_action_first_air);
        confirmButton.setOnClickListener(new SelfVerifyClickListener(this));
    }
}
