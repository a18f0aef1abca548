package com.dalleria.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;

import com.dalleria.crypto.KSBigInt;
import com.dalleria.crypto.KSHex;
import com.dalleria.crypto.KSRand;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWChannelEncrypt;
import com.dalleria.ksw.RSKSWException;
import com.sz.pns.R;

/**
 * Signs a fresh salt with the selected certificate; the extra (1 to 4) picks the signature
 * (koscom, koscom brief, CMS, brief). The password goes in inputField; ChannelHandler signs.
 */
public final class CertDetailActivity3 extends Activity {
    RSKSWCertificate signingCert;
    int signType;
    String signingSalt;
    EditText inputField;
    String e2Value;
    HttpSender httpSender;
    RSKSWChannelEncrypt channelEncrypt;
    Handler handler = new ChannelHandler(this);
    AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cert_detail3);
        signingCert = SelectedCertHolder.getSelectedCert();
        signType = getIntent().getIntExtra(KSBigInt.decodeString(""), 0);
        inputField = (EditText) findViewById(R.id.cert_sign_password);
        Button connectButton = (Button) findViewById(R.id.cert_sign_button);
        connectButton.setOnClickListener(new ConnectClickListener(this));
    }

    final void connect() throws RSKSWException {
        signingSalt = KSHex.encodeUpper(new KSRand().getRand(16));
        handler.sendEmptyMessage(0);
    }

    final void showErrorDialog(String title, String msg) {
        AlertDialog.Builder builder = new DialogHelper2(this, title, msg).getAlertDialog();
        builder.setPositiveButton(KSBigInt.decodeString(""), new ErrorDialogDismissListener(this));
        dialog = builder.create();
        dialog.show();
    }
}
