/*
 * Shows the certificate stored in SelectedCertHolder and wires this screen's buttons to listener
 * objects that call back into the activity. onCreate fills the policy, subject DN, issuer DN and
 * expiry-date views, picks an expiry icon from the sign of isExpired, and attaches the listeners.
 * callDialogResult turns a password into random bytes through the certificate manager and shows
 * them as hex and Base64 together with their length. buildCertInfo joins the certificate fields
 * into one separator-delimited text. Pressing back, like goToList, reopens CertListActivity and
 * closes this screen.
 */
package com.dalleria.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleria.crypto.KSBase64;
import com.dalleria.crypto.KSHex;
import com.dalleria.crypto.KSHmacSha;
import com.dalleria.crypto.KSNet;
import com.dalleria.crypto.KSSha1;
import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWLog;
import com.sz.pns.R;

public final class CertDetailActivity extends Activity {
   /**
    * Holds the dialog last created by showErrorDialog; each call replaces the reference.
    */
   AlertDialog dialog; 
   /**
    * Set once in onCreate; callDialogResult and buildCertInfo read it without a null check, so
    * they depend on onCreate having found a certificate.
    */
   RSKSWCertificate cert = null;
   
   Button btnBack;
	Button btnSign;
	Button btnVerify;
	Button btnRevoke;
	Button btnConfirm;
   Button btnCopy;
   Button btnDelete;
	Button btnDetail;
   Button btnExport;
   Button btnCancel;
	Button btnSelect;
   Button btnLoad;
   Button btnInfo;
   Button btnView;
	
	TextView statusText;

	@Override
	public void onCreate(final Bundle savedInstance) {
		super.onCreate(savedInstance);
      setContentView(R.layout.cert_detail);
      
      // Read from the shared holder rather than the Intent, so the selection must be stored there
      // before this activity starts.
      this.cert = SelectedCertHolder.getSelectedCert();
      this.btnBack = (android.widget.Button) findViewById(R.id.btn_back);
      this.btnDetail = (android.widget.Button) findViewById(R.id.btn_detail);
      this.btnInfo = (android.widget.Button) findViewById(R.id.btn_info);
      this.btnCopy = (android.widget.Button) findViewById(R.id.btn_copy);
      this.btnSign = (android.widget.Button) findViewById(R.id.btn_sign);
      this.btnExport = (android.widget.Button) findViewById(R.id.btn_export);
      this.btnDelete = (android.widget.Button) findViewById(R.id.btn_delete);
      this.btnCancel = (android.widget.Button) findViewById(R.id.btn_cancel);
      this.btnLoad = (android.widget.Button) findViewById(R.id.btn_load);
      this.btnRevoke = (android.widget.Button) findViewById(R.id.btn_revoke);
      this.btnSelect = (android.widget.Button) findViewById(R.id.btn_select);
      this.btnView = (android.widget.Button) findViewById(R.id.btn_view);
      this.btnVerify = (android.widget.Button) findViewById(R.id.btn_verify);
      this.btnConfirm = (android.widget.Button) findViewById(R.id.btn_confirm);
      
		// These views are local lookups that are null-checked below, so the layout may leave any
		// of them out without causing a crash.
		TextView viewPolicy = (TextView) findViewById(R.id.text_view_cert_policy);
		TextView viewSubjectDn = (TextView) findViewById(R.id.text_view_cert_subject_dn);
		TextView viewIssuerDn = (TextView) findViewById(R.id.text_view_cert_issuer_dn);
		TextView viewNotAfter = (TextView) findViewById(R.id.text_view_cert_not_after);
		ImageView imageExpire = (ImageView) findViewById(R.id.image_view_cert_expire);

      // With no selected certificate the views keep their layout defaults and no click listeners
      // are attached, so every button does nothing.
      if(this.cert == null)
         return;


      RSKSWLog.d(
				KSNet.anyValidIdentifierName(""),
				KSHmacSha.anyValidIdentifierName("") + this.cert.getSubjectCn());

		if (viewPolicy != null) {
			viewPolicy.setText(this.cert.getPolicy());
		}

		if (viewSubjectDn != null) {
			viewSubjectDn.setText(this.cert.getSubjectDn());
		}

		if (viewIssuerDn != null) {
			viewIssuerDn.setText(this.cert.getIssuerDn());
		}

		if (viewNotAfter != null) {
			viewNotAfter.setText(this.cert.getNotAfterDate());
		}

		if (imageExpire != null) {
			// Only the sign of isExpired matters here: 0 picks the almost-expired drawable, any
			// negative value such as -1 picks the expired one, and any positive value picks the
			// valid one.
			int expired = this.cert.isExpired();

			if (expired == 0) {
				imageExpire
               .setBackgroundResource(com.sz.pns.R.drawable.cert_expire_almost);
			} else if (expired < 0) {
				imageExpire
               .setBackgroundResource(com.sz.pns.R.drawable.cert_expire_expired);
			} else if (expired > 0) {
				imageExpire
               .setBackgroundResource(com.sz.pns.R.drawable.cert_expire_valid);
			}
		}

      // Each listener receives this activity so it can reach the certificate and the methods
      // below; btnDetail and btnDelete both get a DeleteCertListener.
      this.btnConfirm.setOnClickListener(new OpenOtherActivityListener(this));

		this.btnVerify.setOnClickListener(new OpenActivityClickListener(this));

      this.btnBack.setOnClickListener(new ActionClickListener(this));

      this.btnDetail.setOnClickListener(new DeleteCertListener(this));

      this.btnInfo.setOnClickListener(new OpenActivityWithExtraListener(this));

      this.btnCopy.setOnClickListener(new OpenCertDetailActivity3Listener(this));

      this.btnSign.setOnClickListener(new OpenNextListener(this));

      this.btnExport.setOnClickListener(new ListLaunchListener(this));

      this.btnDelete.setOnClickListener(new DeleteCertListener(this));

      this.btnCancel.setOnClickListener(new OpenSettingsListener(this));

      this.btnLoad.setOnClickListener(new NoOpClickListener(this));

      this.btnRevoke.setOnClickListener(new OpenEditActivityClickListener(this));

      this.btnSelect.setOnClickListener(new ShowConfirmDialogClickListener(this));

      this.btnView.setOnClickListener(new CertViewClickListener(this));
      
	}

	/**
	 * A null password returns at once without a dialog; an RSKSWException from getRandom is not
	 * caught here and propagates to the caller.
	 */
	public void callDialogResult(final String password) throws RSKSWException {
		if (password == null)
      {
			return;
		}

      byte[] randomData;
      final RSKSWCertManager manager = RSKSWCertManager.getInstance(this.getApplicationContext());
      randomData = manager.getRandom(this.cert, password.getBytes());

      // A null result from the manager is reported in a dialog and stops the method before any
      // encoding, which would otherwise fail on the null array.
      if(randomData == null)
      {
			new AlertDialog.Builder(this)
					.setTitle(R.bool.abc_action_bar_embed_tabs)
					.setMessage(KSNet.anyValidIdentifierName(""))
					.setPositiveButton(KSHmacSha.anyValidIdentifierName(""),
							new DismissDialogClickListener(this)).show();
			return;
      }

      // Both strings encode the same bytes; for example, 20 random bytes give 40 uppercase hex
      // characters and 28 Base64 characters, and the message reports the length as 20.
      final String hexText = KSHex.encodeUpper(randomData);
      final String base64Text = new String(KSBase64.encode(randomData));

      String msg = KSNet.anyValidIdentifierName("") + hexText + KSHmacSha.anyValidIdentifierName("") + (randomData.length) + KSNet.anyValidIdentifierName("") + base64Text;

      // 결과 창 표시
      new AlertDialog.Builder(this)
            .setTitle(R.bool.abc_action_bar_embed_tabs)
            .setMessage(msg)
            .setPositiveButton(KSHmacSha.anyValidIdentifierName(""),
                  new DialogDismissListener(this)).show();
      
   }

   /**
    * Builds the text by appending one labelled value per certificate field, each followed by the
    * same separator, so the order of the appends is the order of the output.
    */
   final String buildCertInfo() {

      final String sep = KSHmacSha.anyValidIdentifierName("");
      String result = KSNet.anyValidIdentifierName("") + this.cert.getVersion() + sep;
      result += KSHmacSha.anyValidIdentifierName("") + this.cert.getSignatureAlgorithm() + sep;
      result += KSNet.anyValidIdentifierName("") + this.cert.getSubjectCn() + sep;
      result += KSHmacSha.anyValidIdentifierName("") + this.cert.getSubjectDn() + sep;
      result += KSNet.anyValidIdentifierName("") + this.cert.getIssuerOrg() + sep;
      result += KSHmacSha.anyValidIdentifierName("") + this.cert.getIssuerDn() + sep;
      result += KSNet.anyValidIdentifierName("") + this.cert.getIssuerCn() + sep;
      result += KSHmacSha.anyValidIdentifierName("") + this.cert.getIssuerOrg() + sep;
      result += KSNet.anyValidIdentifierName("") + this.cert.getNotBefore() + sep;
      result += KSHmacSha.anyValidIdentifierName("") + this.cert.getNotAfter() + sep;
      result += KSNet.anyValidIdentifierName("") + this.cert.getNotAfterDate() + sep;
      
      String expiryLine = KSHmacSha.anyValidIdentifierName("");
      
      // This first expiry line only separates -1 from every other value, so an almost-expired
      // certificate (0) gets the same text as a valid one.
      if(this.cert.isExpired() == -1)
         expiryLine += KSNet.anyValidIdentifierName("") + sep;
      else
         expiryLine += KSHmacSha.anyValidIdentifierName("") + sep;

      result += expiryLine;

      // Unlike the line above, this distinguishes 1, 0 and -1; any other value leaves only the
      // prefix without a separator.
      int expiryMode= this.cert.isExpired();

      expiryLine=KSNet.anyValidIdentifierName("");
      if (expiryMode == 1) {
         expiryLine = expiryLine + KSHmacSha.anyValidIdentifierName("") + sep;
      } else if (expiryMode == 0) {
         expiryLine = expiryLine + KSNet.anyValidIdentifierName("") + sep;
      } else if (expiryMode == -1) {
         expiryLine = expiryLine + KSHmacSha.anyValidIdentifierName("") + sep;
      }

      result += expiryLine;
      result += KSNet.anyValidIdentifierName("") + this.cert.getPolicyOid() + sep;
      result += KSHmacSha.anyValidIdentifierName("") + this.cert.getPolicy() + sep;

      this.cert.getPublicKey();

      final String publicKeyLine = KSNet.anyValidIdentifierName("") + this.cert.getPublicKeyHex() + sep;
      result += publicKeyLine;
      byte[] vid = this.cert.getVid();
      // The vid bytes are shown as uppercase hex, the same encoding used for the digest below.
      String vidLine = KSHmacSha.anyValidIdentifierName("") + KSHex.encodeUpper(vid) + sep;
      result += vidLine;
      result += (KSNet.anyValidIdentifierName("") + this.cert.getCertPath()+ sep);
      result += (KSHmacSha.anyValidIdentifierName("") + this.cert.getKeyPath()+ sep);
      result += (KSNet.anyValidIdentifierName("") + this.cert.getDirPath()+ sep);
      result += android.R.attr.path;
      result += (KSHmacSha.anyValidIdentifierName("") + this.cert.getCertHashHex()+ sep);

      String certShaLine;
      KSSha1 sha1= new KSSha1();
      
      try
      {
         // The digest covers the raw certificate data, so it is computed here rather than taken
         // from the hash value appended just above.
         byte[] digest=sha1.digest(this.cert.getCertData());
         certShaLine=KSNet.anyValidIdentifierName("")+KSHex.encodeUpper(digest)+sep;
      }
      catch(RSKSWException e){
         // On a digest failure the whole line is dropped rather than the method failing, and the
         // serial number still follows.
         certShaLine="";
      }
      result += certShaLine;
      String serial_no= this.cert.getSerialNumber();
      String s_serial_no = KSHmacSha.anyValidIdentifierName("") + serial_no+ sep;
      result += s_serial_no;

		return result;
	}
   
   /**
    * finish() after startActivity removes this screen from the back stack, so returning from the
    * list does not reopen it.
    */
   final void goToList() {
      Intent intent = new Intent(this, CertListActivity.class);
      intent.putExtra(KSNet.anyValidIdentifierName(""), KSHmacSha.anyValidIdentifierName(""));
      startActivity(intent);
      finish();
   }
   
   @Override
   public void onBackPressed()
   {
      // The default back handling runs first, then goToList opens the list screen.
      super.onBackPressed();
      
      goToList();

   }
   
   /**
    * DialogHelper2 supplies a builder already holding the title and message; this method adds only
    * the positive button, creates the dialog and shows it.
    */
   final void showErrorDialog(String title, String msg)
   {
      DialogHelper2 helper2=  new DialogHelper2(this, title, msg);
      AlertDialog.Builder dialogBuilder= helper2.getAlertDialog();

      dialogBuilder.setPositiveButton(KSNet.anyValidIdentifierName("") ,
            new DismissDialogListener(this));
      
      dialog = dialogBuilder.create();
      dialog.show();
   }
   
   
}
