/*
 * Shows the user's certificates in the first of three tabs, each tab backed by its own list view.
 * On every resume it checks a runtime permission on newer Android versions, reads a string extra
 * from the launching intent and reloads the list. The checkbox picks which certificate store the
 * manager loads from. Loaded certificates go into the static userCerts list, are wrapped as
 * CertItem rows and are shown through a fresh CertListAdapter whose item clicks go to
 * CertListItemClickListener.
 */
package com.dalleria.cert;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWLog;
import com.dalleria.ksw.RSKSWSidManager;
import com.sz.pns.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public final class CertListActivity extends TabActivity implements View.OnClickListener {
	TabHost tabHost = null;

	CertListAdapter certAdapter;
	CertListAdapter tabAdapter;
	CertListAdapter extraAdapter;

	String extraValue = "";

	/**
	 * Static, so the certificate list is shared by every instance and outlives this activity;
	 * loadCerts clears and refills it.
	 */
	public static ArrayList userCerts = null;
	RSKSWCertificate selectedCert;
	ArrayList pendingCerts;

	AlertDialog errorDialog;

	ListView certListView;
	ListView tabListView;
	ListView infoListView;

	ArrayList certItems;
	ArrayList selectedCerts;

	CheckBox filterCheckBox;

	private final int defaultMode = 0;

	protected void onResume() {
		super.onResume();

		// Runtime permission checks only apply from API 23 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permissionCheck = checkSelfPermission(DialogHelper2.decode(""));
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				String[] permissions = {RSKSWSidManager.anyValidIdentifierName("")};
				requestPermissions(permissions, 0);
				// Stop here so no certificates load until the permission is granted; loading is
				// skipped on this pass.
				return;
			}
		}

		// Requires the launching intent to carry extras. onCreate has already set filterCheckBox,
		// so its state is available here.
		extraValue = getIntent().getExtras().getString(DialogHelper2.decode(""));
		loadCerts(filterCheckBox.isChecked());
	}

	@Override
	public void onClick(View v) {
		// The same id the checkbox is looked up with in onCreate, so only checkbox clicks trigger
		// a reload with its current state.
		if (v.getId() == 2130903215) {
			if (filterCheckBox.isChecked()) {
				loadCerts(true);
			} else {
				loadCerts(false);
			}
		}
	}

	private void loadCerts(boolean filter) {
		try {

			// Empty the previous results and tell the adapter, so the list shows nothing if this
			// load fails or finds no certificates.
			if (userCerts != null) {
				userCerts.clear();
				if (certItems != null) certItems.clear();
				if (certAdapter != null) certAdapter.notifyDataSetChanged();
			}

			RSKSWCertManager manager = RSKSWCertManager.getInstance(this);

			// Without a manager nothing can load; the toast appends the library state.
			if (manager == null) {
				Toast.makeText(CertListActivity.this,
						RSKSWSidManager.anyValidIdentifierName("") + RSKSWCertManager.getLibraryState(CertListActivity.this),
						Toast.LENGTH_LONG).show();
				return;
			}

			RSKSWLog.e(DialogHelper2.decode(""), RSKSWSidManager.anyValidIdentifierName("") + manager.getCertLoadingMode());

			// Both modes set the GPKI and NPKI filter flags, combined with bitwise OR. Only the
			// storage flag changes: checked loads in-app certificates, unchecked loads SD card
			// certificates.
			if (filter) {
				manager.setCertLoadingMode(RSKSWCertManager.CERT_FILTER_GPKI | RSKSWCertManager.CERT_FILTER_NPKI | RSKSWCertManager.CERT_IN_APP);
			} else {
				manager.setCertLoadingMode(RSKSWCertManager.CERT_FILTER_GPKI | RSKSWCertManager.CERT_FILTER_NPKI | RSKSWCertManager.CERT_IN_SDCARD);
			}

			DialogHelper2.decode("");
			RSKSWSidManager.anyValidIdentifierName("");
			DialogHelper2.decode("");

			// Returns the certificates for the loading mode set just above.
			userCerts = manager.getArrCert();

		} catch (RSKSWException e) {
			e.printStackTrace();
			AlertDialog dialog = buildErrorDialog(RSKSWSidManager.anyValidIdentifierName(""), DialogHelper2.decode(""));
			dialog.show();
		}

		// Returns before an adapter is built, so the list stays empty.
		if (userCerts == null || userCerts.size() == 0) {
			Toast.makeText(CertListActivity.this, RSKSWSidManager.anyValidIdentifierName(""), Toast.LENGTH_LONG).show();
			return;
		}

		// A new list on each load. The old certItems was already cleared above.
		certItems = new ArrayList();

		for (int i = 0; i < userCerts.size(); i++) {
			// One failing certificate shows a dialog and is skipped while the loop goes on. With
			// three certificates and a failure on the second, two rows appear.
			try {
				certItems.add(new CertItem((RSKSWCertificate) userCerts.get(i)));
			} catch (UnsupportedEncodingException e) {
				AlertDialog dialog = buildErrorDialog(DialogHelper2.decode(""), RSKSWSidManager.anyValidIdentifierName(""));
				dialog.show();
			}
		}

		// A new adapter is built and attached on every successful load.
		certAdapter = new CertListAdapter(this, R.layout.cert_list_item, certItems);
		certListView.setAdapter(certAdapter);
		certListView.setOnItemClickListener(new CertListItemClickListener(this));
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cert_list);
		certListView = (ListView) findViewById(2130903211);
		tabListView = (ListView) findViewById(2130903058);
		infoListView = (ListView) findViewById(2130903175);

		tabHost = getTabHost();

		// Each tab's content is one of the three list views looked up above. Tab 0 holds the
		// certificate list.
		tabHost.addTab(tabHost.newTabSpec(RSKSWSidManager.anyValidIdentifierName(""))
				.setIndicator(DialogHelper2.decode("")).setContent(2130903211));

		tabHost.addTab(tabHost.newTabSpec(RSKSWSidManager.anyValidIdentifierName(""))
				.setIndicator(DialogHelper2.decode("")).setContent(2130903058));

		tabHost.addTab(tabHost.newTabSpec(RSKSWSidManager.anyValidIdentifierName(""))
				.setIndicator(DialogHelper2.decode("")).setContent(2130903175));

		tabHost.setCurrentTab(0);

		filterCheckBox = (CheckBox) findViewById(2130903215);
		// Clicks reach onClick, which reloads using the checkbox state.
		filterCheckBox.setOnClickListener(this);
	}

	/**
	 * Single-button alert. Its positive button is handled by BackPressListener.
	 */
	private AlertDialog buildErrorDialog(String Title, String Body) {
		BackPressListener cancelListener = new BackPressListener(CertListActivity.this);
		AlertDialog.Builder dialog = new AlertDialog.Builder(CertListActivity.this);

		dialog.setIcon(com.sz.pns.R.drawable.cert_dialog_alert);
		dialog.setTitle(Title);
		dialog.setMessage(Body);
		dialog.setPositiveButton(RSKSWSidManager.anyValidIdentifierName(""), cancelListener);

		return dialog.create();
	}

	/**
	 * Keeps the created dialog in errorDialog. Its positive button is handled by
	 * DismissFinishListener.
	 */
	final void showDialog(String Title, String msg) {
		DialogHelper2 ad = new DialogHelper2(CertListActivity.this, Title, msg);

		AlertDialog.Builder dlg = ad.getAlertDialog();
		DismissFinishListener cl = new DismissFinishListener(CertListActivity.this);
		dlg.setPositiveButton(DialogHelper2.decode(""), cl);

		errorDialog = dlg.create();
		errorDialog.show();
	}
}
