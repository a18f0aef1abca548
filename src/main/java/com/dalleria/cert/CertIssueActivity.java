/*
 * Collects a user ID, name and PIN and issues a certificate from a CMP server, reporting outcomes
 * through StatusHandler2 message codes. issueCertificate drives RSKSWCmp through its init, main
 * and final steps in that order and stops with message -1 at the first negative result. On success
 * it stores the E2 value via ChannelKeyLoader, saves the certificate and sends 55. issueNewKeyCert
 * instead generates a 2048-bit RSA key pair locally, requests a certificate for that public key,
 * and saves the returned certificate with the private key encrypted as PKCS#8.
 */
package com.dalleria.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.dalleria.crypto.KSBigInt;
import com.dalleria.crypto.KSCmp;
import com.dalleria.crypto.KSCrypto;
import com.dalleria.crypto.KSHmacSha;
import com.dalleria.crypto.KSPkcs8;
import com.dalleria.crypto.KSSign;
import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWChannelEncrypt;
import com.dalleria.ksw.RSKSWCmp;
import com.dalleria.ksw.RSKSWDefine;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWLog;
import com.dalleria.ksw.RSKSWUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import kr.ac.caldania.kmobile.R;

/**
 * 인증서 발급.
 */
public final class CertIssueActivity extends Activity {
	EditText userIdField, userNameField, pinField;
	Button submitButton, hiddenButton;
	RSKSWCertificate certificate;
	/**
	 * Replaced by issueNewKeyCert with the map returned by the external-key request.
	 */
	Hashtable resultMap = new Hashtable();
	/**
	 * resultCode and errorMessage are filled during issuance, and on some failure paths this
	 * happens just before message -1 is sent.
	 */
	String resultCode = null, errorMessage = null, statusText = null, lastMessage = null;
	int state = 0, retryCount = 0;
	Vector certList = null;
	AlertDialog alertDialog = null;
	HttpSender httpSender = null;
	RSKSWChannelEncrypt channelEncrypt = null;
	String pendingText = null, lastInput = "";
	KSCmp cmp = new KSCmp();
	ProgressBar progressBar;
	/**
	 * Codes sent to this handler are -1, 55 and 44, each from the paths commented below.
	 */
	Handler handler = new StatusHandler2(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cert_issue);
        userIdField = (EditText) findViewById(R.id.userId);
        userNameField = (EditText) findViewById(R.id.userName);
        pinField = (EditText) findViewById(R.id.issueRandomPassword);
        submitButton = (Button) findViewById(R.id.btn);
        hiddenButton = (Button) findViewById(R.id.confirmCertConfig);
        hiddenButton.setVisibility(View.GONE);
        submitButton.setOnClickListener(new SubmitClickListener(this));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    final void showErrorDialog(String code, String message)
    {
        // Message 44 is queued before the dialog is built and is delivered later on the handler's
        // looper.
        handler.sendMessage(handler.obtainMessage(44));
        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage((new StringBuilder()).append(KSHmacSha.decodeText("")).append(code).append(KSBigInt.decodeText("")).append(message).toString()).setCancelable(false).setPositiveButton(KSHmacSha.decodeText(""), new InfoDialogDismissListener(this));
        // Kept in a field so the dialog stays reachable after this method returns.
        alertDialog = builder.create();
        alertDialog.setTitle(KSBigInt.decodeText(""));
        alertDialog.setIcon(com.sz.pns.R.drawable.cert_dialog_info);
        alertDialog.show();
    }

	/**
	 * 인증서 발급 (서버)
	 * - Init, Main, Final
	 * @throws RSKSWException
	 */
	void issueCertificate(RSKSWCertManager manager) throws RSKSWException {
		// The two load flags are combined by bitwise OR. These modes are set before the issuer is
		// created and before getArrCert is read at the end.
		manager.setCertLoadingMode(RSKSWCertManager.CERT_FILTER_NPKI | RSKSWCertManager.CERT_IN_SDCARD);
		manager.setCertSavingMode(RSKSWCertManager.CERT_IN_SDCARD);
		manager.setCertPwdModeBioPin(null);
        // The values 0x11a0 and 200 are the same ones passed to issueWithExKeypair in
        // issueNewKeyCert.
        RSKSWCmp issuer = new RSKSWCmp(this, "", 0x11a0, 200);
        issuer.setCertPwdModeBioPin(null);
        String userId = userIdField.getText().toString().trim();
        String userName = userNameField.getText().toString().trim();
        String pin = pinField.getText().toString().trim();
        RSKSWLog.e("", (new StringBuilder()).append(KSHmacSha.decodeText("")).append(userId).append(KSBigInt.decodeText("")).append(userName).toString());
        // getText().toString().trim() never yields null, so the length checks are what decide when
        // decoded default text replaces an empty field.
        String userNameOrDefault;
        if(userId == null || userId.length() == 0)
            userId = KSBigInt.decodeText("");
        userNameOrDefault = userName;
        if(userName == null || userName.length() == 0)
            userNameOrDefault = KSHmacSha.decodeText("");
        if(pin == null || pin.length() == 0)
            pin = KSBigInt.decodeText("");
        // Each of the three steps signals failure with a negative value. Only a failed issueMain
        // whose code equals RSKSW_ERR_CMP_PKIERROR also records the server's message in
        // errorMessage.
        int rv = issuer.issueInit(userId, userNameOrDefault, null, null, true);
        Log.e("", (new StringBuilder()).append(KSHmacSha.decodeText("")).append(rv).toString());
        if(rv < 0)
        {
            handler.sendMessage(handler.obtainMessage(-1));
            return;
        }
        rv = issuer.issueMain();
        Log.e("", (new StringBuilder()).append(KSBigInt.decodeText("")).append(rv).toString());
        if(rv < 0)
        {
            if(rv == RSKSWException.RSKSW_ERR_CMP_PKIERROR)
            {
                errorMessage = issuer.cmpErrMsg();
            }
            handler.sendMessage(handler.obtainMessage(-1));
            return;
        }
        // The PIN reaches issueFinal as the bytes of its lowercase hex encoding. For example, PIN
        // "12" (bytes 0x31 0x32) is passed as the bytes of "3132".
        rv = issuer.issueFinal(RSKSWUtils.encode(pin.getBytes(), RSKSWUtils.RSKSW_ENCODING_HEXLOW).getBytes(), issuer.getmCert(), RSKSWDefine.RSKSWConstCertMode_BIO_PIN, (new StringBuilder()).append(KSHmacSha.decodeText("")).append(userId).toString());
        Log.e("", (new StringBuilder()).append(KSBigInt.decodeText("")).append(rv).toString());
        if(rv < 0)
        {
            handler.sendMessage(handler.obtainMessage(-1));
            return;
        }
        // This method stores E2 only after all three steps succeed; a failed run returns before
        // this line.
        ChannelKeyLoader.setE2(issuer.getE2(), this);
        Log.e("", (new StringBuilder()).append(KSHmacSha.decodeText("")).append(ChannelKeyLoader.getE2(this)).toString());
        try
        {
            // cmpSave runs inside this log expression, so deleting the log line would also drop
            // the save.
            Log.e("", (new StringBuilder()).append(KSBigInt.decodeText("")).append(issuer.cmpSave()).toString());
            // The loop only logs each certificate's subject CN. An exception from saving or
            // listing sets resultCode from the error code and sends -1 instead of 55.
            ArrayList certs = manager.getArrCert();
            RSKSWLog.e("", (new StringBuilder()).append(KSHmacSha.decodeText("")).append(certs.size()).toString());
            for(RSKSWCertificate cert : (ArrayList<RSKSWCertificate>) certs)
                RSKSWLog.e("", (new StringBuilder()).append(KSBigInt.decodeText("")).append(cert.getSubjectCn()).toString());

        }
        catch(RSKSWException e)
        {
            resultCode = (new StringBuilder()).append(KSHmacSha.decodeText("")).append(e.errorCode).toString();
            RSKSWLog.printStackTrace(e);
            handler.sendMessage(handler.obtainMessage(-1));
            return;
        }
        handler.sendMessage(handler.obtainMessage(55));
    }
    /**
     * 외부 생성 인증서 발급
     * (CMP, Encrypted PRI & PUB data generation)
     * @throws RSKSWException
     */
	private void issueNewKeyCert() throws RSKSWException {

    	KSCmp rcmp = new KSCmp();
    	byte[] prpri, prpu, popoSign;
    	// The new keys are read back from KSCrypto's static fields right after generation, so no
    	// other key generation may run between these lines.
    	KSCrypto.generateKeyPairRSA(2048);
    	prpu = KSCrypto.pubkeySeq;
    	prpri = KSCrypto.prikeySeq;
    	// Proof of possession: the public key is built into the CMP sign source, which is then
    	// signed with the new private key by briefSign with argument 20.
    	popoSign = rcmp.cmpPOPOSignSrc(prpu);
    	RSKSWLog.printHex(KSHmacSha.decodeText(""), popoSign);
    	popoSign = KSSign.briefSign(prpri, popoSign, 20);
    	RSKSWLog.printHex(KSBigInt.decodeText(""), popoSign);

    	String id = userIdField.getText().toString();
    	String name = userNameField.getText().toString();

    	// Unlike issueCertificate, the fields are not trimmed here, so " " is sent as it is rather
    	// than replaced.
    	if(id.length() == 0){
    		id = KSHmacSha.decodeText("");
    	}

    	if(name.length() == 0){
    		name = KSBigInt.decodeText("");
    	}

		// Fetching and saving below happen only when resultCode equals the expected decoded value.
		resultMap = rcmp.issueWithExKeypair(id, name, "", 0x11a0, 200, prpu, popoSign, 256, 1, this.getApplicationContext());
		resultCode = (String) resultMap.get(KSHmacSha.decodeText(""));
		errorMessage = (String) resultMap.get(KSBigInt.decodeText(""));

		byte[] icrspdb = null;
		byte[] encriPri = null;

		if (resultCode !=null && resultCode.equals(KSHmacSha.decodeText(""))) {
			try {
				// An exception here is only printed, which leaves icrspdb null for the steps that
				// follow.
				icrspdb = rcmp.getUserCertFromServer();
			} catch (RSKSWException e) {
				e.printStackTrace();
			}

			RSKSWLog.printHex( KSBigInt.decodeText(""), icrspdb);

			RSKSWLog.printHex( KSHmacSha.decodeText(""), rcmp.random4Exkey());

			KSPkcs8 kPkcs8Obj = new KSPkcs8(2048);
			// The private key is encrypted with the server's random4Exkey value and the count
			// 25858, passed as given.
			byte[] byteP8data = kPkcs8Obj.EncryptedPrivateKeyInfo2(prpri, KSBigInt.decodeText("").getBytes(), rcmp.random4Exkey(), 25858, KSHmacSha.decodeText(""));
			RSKSWLog.printHex( KSBigInt.decodeText(""), byteP8data);
			encriPri = byteP8data;
			// An empty encoding ends the method without saving or sending any message.
			if(encriPri.length == 0){
				return;
			}
			RSKSWCertManager rcm = RSKSWCertManager.getInstance(this.getApplicationContext());
			try {
				// An IOException from saveCert is only printed, and no handler message is sent in
				// that case.
				rcm.saveCert(icrspdb, encriPri);
				handler.sendMessage(handler.obtainMessage(-1));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			handler.sendMessage(handler.obtainMessage(-1));
		}
	}
}
