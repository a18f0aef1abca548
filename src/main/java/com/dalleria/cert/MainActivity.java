/*
 * An entry screen whose button checks a runtime permission and then starts an external activity
 * for a result. Any result is then handed to CertLoadTask on a new thread together with the
 * returned Intent. Permission requests made from the button and from checkPermissions share
 * request code 123. onRequestPermissionsResult uses that code to decide whether to launch with
 * code 195543262. Messages for this screen go through a DispatchHandler bound to it.
 */
package com.dalleria.cert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.Toast;

import com.dalleria.crypto.KSDer;
import com.dalleria.crypto.KSPkcs1PublicKey;
import com.dalleria.ksw.RSKSWQRRelay;
import com.sz.pns.R;

import java.util.ArrayList;
import java.util.List;

public final class MainActivity extends Activity {
	/*|<[__Member_Variables__]>|=========================================================================================================*/
	byte[] certData = null;
	byte[] keyData = null;
	byte[] kmCertData = null;
	byte[] kmKeyData = null;
	RSKSWQRRelay relay = null;
	boolean certSaved = false;
	boolean relayReady = true;
	String statusText = null;

	/**
	 * This must equal the literal 123 used by PermissionButtonListener, or its grants are passed
	 * to the superclass instead.
	 */
	private final int permissionRequestCode = 123;

	AlertDialog dialog = null;
	/**
	 * Created during construction on the main thread, so messages sent from background tasks are
	 * handled there.
	 */
	Handler handler = new DispatchHandler(this);

	/*|<[__Method_Implements__]>|=======================================================================================================*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cert_qr_main);

		((Button) findViewById(R.id.btn_activity)).setOnClickListener(new PermissionButtonListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result starts the load task, whatever the requestCode or resultCode; data may be
		// null when the launched activity returns none.
		new Thread(new CertLoadTask(this, data)).start();
	}

	// Shows an alert dialog built from the two given values
	void showErrorDialog(String title, String message) {
		// The message joins four parts: two fixed texts around title and message. It is not
		// cancelable, so only the button closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(KSDer.ofMapImpl("") + title + KSPkcs1PublicKey.ofMapImpl("") + message)
				.setCancelable(false).setPositiveButton(KSDer.ofMapImpl(""), new NoOpDialogListener(this));
		dialog = builder.create();
		dialog.setTitle(KSPkcs1PublicKey.ofMapImpl(""));
		dialog.setIcon(com.sz.pns.R.drawable.cert_dialog_info);
		dialog.show();
	}

	// Add missing permission
	private boolean addIfMissingPermission(List permissions, String permission) {
		// Returns false only when the permission is missing and no rationale should be shown. For
		// example, a granted permission gives true and is not added; a missing permission whose
		// rationale is due is added and also gives true.
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(permission);
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}

		return true;
	}

	// Check permissions
	private boolean checkPermissions() {
		// Permissions that still need requesting are collected and then asked for in one request.
		List missingPermission = new ArrayList();
		List permissionsToRequest = new ArrayList();

		if (!addIfMissingPermission(permissionsToRequest, KSDer.ofMapImpl("")))
			missingPermission.add(KSPkcs1PublicKey.ofMapImpl(""));

		if (!addIfMissingPermission(permissionsToRequest, KSDer.ofMapImpl("")))
			missingPermission.add(KSPkcs1PublicKey.ofMapImpl(""));

		// It returns true only when nothing needed requesting; otherwise the answer arrives later
		// in onRequestPermissionsResult.
		if (permissionsToRequest.size() > 0) {
			requestPermissions((String[]) permissionsToRequest.toArray(new String[permissionsToRequest.size()]), permissionRequestCode);
			return false;
		}

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != permissionRequestCode) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// Only the first grant result decides; an empty array, which Android sends when the
		// request is interrupted, takes the toast branch.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Intent intent = new Intent(KSDer.ofMapImpl(""));
			intent.addCategory(KSPkcs1PublicKey.ofMapImpl(""));
			intent.setClassName(KSDer.ofMapImpl(""), KSPkcs1PublicKey.ofMapImpl(""));
			intent.putExtra(KSDer.ofMapImpl(""), KSPkcs1PublicKey.ofMapImpl(""));
			// This is the same request code that PermissionButtonListener uses, so both launch
			// paths end in onActivityResult.
			startActivityForResult(intent, 195543262);
		} else
			Toast.makeText(this, KSDer.ofMapImpl(""), Toast.LENGTH_SHORT).show();
	}

}
