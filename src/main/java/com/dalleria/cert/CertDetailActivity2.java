/*
 * Shows read-only details of the certificate held in SelectedCertHolder. onCreate re-parses that
 * certificate's stored data into a second certificate object and copies its version, serial
 * number, signature algorithm, issuer, subject and validity dates into text views. If parsing
 * throws, message 1 goes to the result handler and the views are left unfilled. showErrorDialog
 * builds a non-cancelable dialog whose message joins decoded text with the two given strings.
 */
package com.dalleria.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.dalleria.crypto.KSBigInt;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;

import kr.ac.caldania.kmobile.R;

/**
 * 인증서 상세 보기
 */
public final class CertDetailActivity2 extends Activity {
	/**
	 * selectedCert is the holder's object as given; parsedCert is a fresh instance built from its
	 * raw data, and its fields are the ones displayed.
	 */
	RSKSWCertificate selectedCert, parsedCert;
	/**
	 * Receives message 1 when parsing fails; ResultHandler3 decides what that message does.
	 */
	Handler handler = new ResultHandler3(this);
	int errorState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.sz.pns.R.layout.cert_detail2);
        // The holder must already contain a certificate before this activity starts, because its
        // data is read right away on the next line.
        RSKSWCertificate certificate = selectedCert = SelectedCertHolder.getSelectedCert();
        try
        {
            parsedCert = new RSKSWCertificate(certificate.getKmCertData(), null);
        }
        catch(RSKSWException rsksw)
        {
            rsksw.printStackTrace();
            handler.sendMessage(handler.obtainMessage(1));
            // Returning here skips the view updates below, which would otherwise read from
            // parsedCert before it was set.
            return;
        }
        ((TextView)findViewById(R.id.dg_edit_text_location)).setText(parsedCert.getVersion());
        ((TextView)findViewById(R.id.nomessage2sms)).setText(parsedCert.getSerialNumber());
        ((TextView)findViewById(R.id.certDetailSigAlgo)).setText(parsedCert.getSignatureAlgorithm());
        ((TextView)findViewById(R.id.certDetailIssuer)).setText(parsedCert.getIssuerDn());
        ((TextView)findViewById(R.id.certDetailSubject)).setText(parsedCert.getSubjectDn());
        ((TextView)findViewById(R.id.certDetailValidFrom)).setText(parsedCert.getNotBefore());
        ((TextView)findViewById(R.id.certDetailValidTo)).setText(parsedCert.getNotAfter());
    }

    final void showErrorDialog(String s, String s1)
    {
        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        // Because of setCancelable(false), the positive button, handled by EmptyClickListener, is
        // the way to leave the dialog.
        builder.setMessage((new StringBuilder()).append(DialogHelper2.decodeText("")).append(s).append(KSBigInt.decodeText("")).append(s1).toString()).setCancelable(false).setPositiveButton(DialogHelper2.decodeText(""), new EmptyClickListener(this));
        AlertDialog dialog = builder.create();
        dialog.setTitle(KSBigInt.decodeText(""));
        dialog.setIcon(com.sz.pns.R.drawable.cert_dialog_info);
        dialog.show();
    }
}
