/*
 * Renews a user certificate with a freshly generated key pair through a CMP exchange. onCreate
 * hides several helper views and wires the issue button to SendRequestListener, which posts code
 * 33 and starts an IssueTask on a new thread. issueCertificate runs a fixed sequence of send and
 * receive steps and stops at the first step whose result table has entries. It signs protection
 * data with the old key, decrypted using the PIN field, and on success stores the new certificate
 * and re-encrypted key. Outcomes reach the UI as message codes posted to the handler.
 */
package com.dalleria.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalleria.crypto.KSCmp;
import com.dalleria.crypto.KSCrypto;
import com.dalleria.crypto.KSHmacSha;
import com.dalleria.crypto.KSPkcs8;
import com.dalleria.crypto.KSPkcs8Util;
import com.dalleria.crypto.KSSign;
import com.dalleria.crypto.KSW_EncDecCrypto;
import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWLog;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class KeyIssueActivity extends Activity {
	
  /**
   * Holds the table from the latest protocol step, and each step overwrites it, so the caller sees
   * whichever table ended the run.
   */
  Hashtable resultTable = new Hashtable();
  String resultCode = "";
  String resultValue = "";
  int pendingState = 0;
  Vector pendingItems = null;
  EditText hiddenInput1;
  
  Handler handler = new ResultHandler(this);
  EditText hiddenInput2;
  TextView statusLabel;
  
  Button issueButton;
  EditText pinInput;
  Button nextButton;
  ProgressBar progressBar;
  RSKSWCertificate selectedCert;
  TextView messageLabel;

  /**
   * Joins a decoded prefix, the title, a decoded separator and the message into one text, then
   * shows it in a non-cancelable dialog whose only button is handled by FinishClickListener.
   */
  final void showMessageDialog(final String title,
		  final String message) {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);

	StringBuilder messageBuilder = new StringBuilder();

	messageBuilder.insert(0, KSW_EncDecCrypto.decode(""));
	messageBuilder.append(title);
	messageBuilder.append(KSHmacSha.decode(""));
	messageBuilder.append(message);

	builder
		.setMessage(
				messageBuilder
						.toString())
		.setCancelable(false)
		.setPositiveButton(KSW_EncDecCrypto.decode(""),
				new FinishClickListener(this));
	AlertDialog alert = builder.create();
	alert.setTitle(KSHmacSha.decode(""));
	alert.setIcon(com.sz.pns.R.drawable.cert_dialog_info);
	alert.show();
	// Queued after show, so code 44 reaches the handler while the dialog is already on screen.
	Message m = handler.obtainMessage(44);
    handler.sendMessage(m);
  }
	
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(kr.ac.caldania.kmobile.R.layout.cert_key_issue);
		
		selectedCert = SelectedCertHolder.getSelectedCert();

		// Both helper inputs start invisible, and statusLabel and messageLabel are hidden the same
		// way below.
		hiddenInput1 = (EditText) findViewById(R.id.ICRMessage3);
		hiddenInput1.setVisibility(View.INVISIBLE);

		hiddenInput2 = (EditText) findViewById(R.id.SID);
		hiddenInput2.setVisibility(View.INVISIBLE);

		pinInput = (EditText) findViewById(R.id.chainKeys);

		issueButton = (Button) findViewById(R.id.criticalExtensions);
		issueButton.setText(KSW_EncDecCrypto.decode(""));
		issueButton.setOnClickListener(new SendRequestListener(this));

		nextButton = (Button) findViewById(R.id.updateInterval4);
		nextButton.setOnClickListener(new SendClickListener(this));

		progressBar = (ProgressBar) findViewById(R.id.pinPad);

		statusLabel = (TextView) findViewById(R.id.ICRMessage4);
		statusLabel.setVisibility(View.INVISIBLE);

		messageLabel = (TextView) findViewById(R.id.CIEMessageHiddenBeforeCode2);
		messageLabel.setVisibility(View.INVISIBLE);
	}
  
	/**
	 * Each protocol call returns a table that counts as success only when it is empty, and a
	 * non-empty table is returned as is, so the later steps are never sent.
	 */
	Hashtable issueCertificate() throws RSKSWException {

		// A new 2048-bit RSA pair is generated, and its encoded public and private keys are read
		// back from KSCrypto's static fields right after generation.
		KSCrypto.generateKeyPairRSA(2048);
		byte[] pubkeySeq = KSCrypto.pubkeySeq;
		byte[] prikeySeq = KSCrypto.prikeySeq;

		// new instance
		KSCmp cmp = new KSCmp();

		// pki user initial
		resultTable = cmp.updateWithExkeypair_init(selectedCert.getCertData(), pubkeySeq,"",
				0x1003, 310, 256);
		if (resultTable.size() != 0){
			return resultTable;
		}

		RSKSWLog.e("", KSHmacSha.decode(""));

		// pki user request - send request
		resultTable = cmp.sendPKIMessage(21);
		if (resultTable.size() != 0){
			return resultTable;
		}

		RSKSWLog.e("", KSW_EncDecCrypto.decode(""));

		// pki user request - recv reply
		resultTable = cmp.recvPKIMessage(22);
		if (resultTable.size() != 0){
			return resultTable;
		}

		RSKSWLog.e("", KSHmacSha.decode(""));

		// setting cmpPOPOSign
		byte[] inputPoPoSign = cmp.cmpPOPOSignSrc(pubkeySeq);

		RSKSWLog.printHex(KSW_EncDecCrypto.decode(""), inputPoPoSign);

		// The new private key signs the source bytes taken from the protocol, which proves
		// possession of the key being certified.
		byte[] poPoSig = KSSign.briefSign(prikeySeq, inputPoPoSign, 20);

		RSKSWLog.printHex(KSHmacSha.decode(""), poPoSig);

		cmp.cmpSetPOPOSign(poPoSig);

		// get PKI message signature
		byte[] unsignData = cmp.cmpPKIProtectionSrc(7);

		KSPkcs8Util util = new KSPkcs8Util();
		// The old certificate's private key is decrypted with the PIN text's bytes in the platform
		// default charset, and the result signs the protection data for both message 7 and message
		// 19.
		byte[] unEncPrivateKey = util.getDecryptedPrivateKey(selectedCert.getKeyData(),
				pinInput.getText().toString().getBytes());
		byte[] signData = null;

		signData = KSSign.briefSign(unEncPrivateKey, unsignData,
				20);

		cmp.cmpSetPKIProtectionSign(signData, 7);

		// pki user certificate - send request
		resultTable = cmp.sendPKIMessage(7);
		if (resultTable.size() != 0)
		{
			return resultTable;
		}

		// pki user certificate - recv reply
		resultTable = cmp.recvPKIMessage(8);
		if (resultTable.size() != 0)
		{
			return resultTable;
		}

		// signing processPKIProtection
		unsignData = cmp.cmpPKIProtectionSrc(19);

		signData = KSSign.briefSign(unEncPrivateKey, unsignData, 20);

		cmp.cmpSetPKIProtectionSign(signData, 19);

		// PKI user processing certificate - send request

		resultTable = cmp.sendPKIMessage(19);
		if (resultTable.size() != 0)
		{
			return resultTable;
		}

		// The result code and value are taken from the final table under decoded keys.
		resultTable = cmp.updateWithExkeypair_final();

		resultCode = (String) resultTable.get(KSW_EncDecCrypto.decode(""));
		resultValue = (String) resultTable.get(KSHmacSha.decode(""));

		// A missing code, or one without the expected prefix, posts message -1 and skips saving;
		// the same -1 code is also posted after a successful save below.
		if (resultCode == null || !resultCode.startsWith(KSW_EncDecCrypto.decode("")))
		{
			Message message = handler.obtainMessage(-1);
			handler.sendMessage(message);
		} else
		{
			byte[] userCert = null;
			try {
				userCert = cmp.getUserCertFromServer();
			} catch (RSKSWException e1) {
				e1.printStackTrace();
				// If fetching the issued certificate fails, the table is returned without any
				// handler message.
				return resultTable;
			}

			RSKSWLog.printHex(KSHmacSha.decode(""), userCert);
			
			KSPkcs8 p8 = new KSPkcs8();
			RSKSWLog.printHex(KSW_EncDecCrypto.decode(""), cmp.random4Exkey());

			// Wraps the new private key as encrypted PKCS#8 using a decoded password and the value
			// from random4Exkey before it is stored.
			byte[] newKeyData = p8.EncryptedPrivateKeyInfo(prikeySeq, KSHmacSha.decode("").getBytes(),
					cmp.random4Exkey());

			RSKSWLog.printHex(KSW_EncDecCrypto.decode(""), newKeyData);

			// An empty result stops here with nothing saved and no handler message sent.
			if (newKeyData.length == 0) {
				RSKSWLog.e("", KSHmacSha.decode(""));
				return resultTable;
			}

			RSKSWCertManager certMng = RSKSWCertManager.getInstance(getApplicationContext());

			try {
				certMng.saveCert(userCert, newKeyData);

				// pki context reset
				cmp.cmpInitCtx();

				Message message = handler.obtainMessage(-1);
				handler.sendMessage(message);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return resultTable;
	}

}
