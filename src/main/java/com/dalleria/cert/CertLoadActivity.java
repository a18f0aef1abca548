package com.dalleria.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalleria.crypto.KSPkcs1;
import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWICRProtocol;
import com.dalleria.ksw.RSKSWSidManager;
import com.sz.pns.R;

import java.util.Hashtable;

/**
 * Certificate import from another device over the relay: import1 gets the 12-digit code to type
 * on the exporting device, import2 receives the certificate and saves it. StateHandler shows it.
 */
public final class CertLoadActivity extends Activity {
    String code = "";
    String primaryValue = "";
    String secondaryValue = "";
    String altPrimary = "";
    String altSecondary = "";
    String separator = "";
    String suffix = "";
    TextView codeView;
    TextView primaryText;
    TextView secondaryText;
    EditText hostInput;
    EditText portInput;
    Button startButton;
    Button stopButton;
    AlertDialog dialog;
    Handler handler = new StateHandler(this);
    RSKSWICRProtocol protocol;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cert_load);
        hostInput = (EditText) findViewById(R.id.cert_load_host);
        portInput = (EditText) findViewById(R.id.cert_load_port);
        codeView = (TextView) findViewById(R.id.cert_load_code);
        primaryText = (TextView) findViewById(R.id.cert_load_result);
        secondaryText = (TextView) findViewById(R.id.cert_load_message);
        startButton = (Button) findViewById(R.id.cert_load_start);
        startButton.setOnClickListener(new ImportClickListener(this));
        stopButton = (Button) findViewById(R.id.cert_load_receive);
        stopButton.setOnClickListener(new ImportStartListener(this));
        handler.sendEmptyMessage(9);
    }

    final void updateLabels(String title, String message) {
        dialog = new DialogHelper2(this, title, message).getAlertDialog()
                .setPositiveButton(KSPkcs1.decodeString(""), new DismissListener(this)).create();
        dialog.show();
    }

    final void import1Start() {
        final String host = hostInput.getText().toString();
        final String port = portInput.getText().toString();
        new Thread(() -> {
            try {
                protocol = new RSKSWICRProtocol(this, host, port.isEmpty() ? 0 : Integer.parseInt(port));
            } catch (RSKSWException e) {
                primaryValue = String.valueOf(e.errorCode);
                secondaryValue = String.valueOf(e.getMessage());
                handler.sendEmptyMessage(3);
                return;
            } catch (NumberFormatException e) {
                primaryValue = "";
                secondaryValue = String.valueOf(e.getMessage());
                handler.sendEmptyMessage(3);
                return;
            }
            Hashtable result = protocol.import1();
            code = protocol.generatedNumber();
            primaryValue = String.valueOf(result.get(KSPkcs1.decodeString("")));
            secondaryValue = String.valueOf(result.get(RSKSWSidManager.decodeString("")));
            handler.sendEmptyMessage(code != null && code.length() == 12 ? 1 : 3);
        }).start();
    }

    final void import2Start() {
        if (protocol == null) {
            handler.sendEmptyMessage(5);
            return;
        }
        new Thread(() -> {
            Hashtable result = protocol.import2();
            altPrimary = String.valueOf(result.get(KSPkcs1.decodeString("")));
            altSecondary = String.valueOf(result.get(RSKSWSidManager.decodeString("")));
            if (protocol.getCert() == null) {
                handler.sendEmptyMessage(2);
                return;
            }
            try {
                RSKSWCertManager.getInstance(this).saveCert(protocol.getCert(), protocol.getKey());
                handler.sendEmptyMessage(4);
            } catch (Exception e) {
                altSecondary = String.valueOf(e.getMessage());
                handler.sendEmptyMessage(8);
            }
            handler.sendEmptyMessage(9);
        }).start();
    }
}
