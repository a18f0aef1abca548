/*
 * Title-less screen that shows the hash, as hex text, of the first certificate returned by
 * KSCertificateLoader.getRootCertificateList, with a button whose listener is given this activity.
 */
package com.dalleria.cert;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalleria.crypto.KSCertificateLoader;
import com.dalleria.ksw.RSKSWCertificate;
import com.sz.pns.R;

public final class CertHashActivity extends Activity {

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cert_hash);
		hashText = (TextView) findViewById(2130903205);
		certButton = (Button) findViewById(2130903055);
		certButton.setOnClickListener(new FinishClickListener2(this));
		// Show the hash of the first root certificate
		RSKSWCertificate rsksw = (RSKSWCertificate) KSCertificateLoader.getRootCertificateList(this).get(0);
		// Relies on the list holding at least one entry of type RSKSWCertificate; an empty list or
		// another element type makes onCreate throw.
		hashText.setText(rsksw.getCertHashHex());
	}

	TextView hashText;
	Button certButton;
}
