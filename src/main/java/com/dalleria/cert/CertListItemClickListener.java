/*
 * Handles taps on the certificate list by branching on the activity's extraValue. A matching
 * branch stores the tapped certificate on the activity and in SelectedCertHolder, then opens the
 * detail, PIN or key-issue screen and finishes the list. Any other value shows a dialog instead.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalleria.crypto.KSBigInt;
import com.dalleria.crypto.KSHex;
import com.dalleria.ksw.RSKSWCertificate;

final class CertListItemClickListener implements android.widget.AdapterView.OnItemClickListener {

	final CertListActivity activity;

	@Override
	public void onItemClick(AdapterView adapterview, View view, int i, long l) {
		Intent intent;
		if(activity.extraValue.equals(KSHex.decodeText(""))) {
			intent = new Intent(activity, CertDetailActivity.class);
			// Position i indexes the static userCerts list directly, so the list rows must be in
			// the same order as that list.
			activity.selectedCert = (RSKSWCertificate) CertListActivity.userCerts.get(i);

			// 선택한 인증서를 선택한다
			SelectedCertHolder.setSelectedCert(activity.selectedCert);
			// The holder is set before startActivity so the next screen can read it in its
			// onCreate. Finishing the list removes it from the back stack.
			activity.startActivity(intent);
			activity.finish();
		} else if(activity.extraValue.equals(KSBigInt.decodeText(""))) {
			intent = new Intent(activity, CertPinActivity.class);
			activity.selectedCert = (RSKSWCertificate) CertListActivity.userCerts.get(i);

			// 선택한 인증서를 선택한다
			SelectedCertHolder.setSelectedCert(activity.selectedCert);
			activity.startActivity(intent);
			activity.finish();
		} else if(activity.extraValue.equals(KSHex.decodeText(""))) {
			intent = new Intent(activity, KeyIssueActivity.class);
			activity.selectedCert = (RSKSWCertificate) CertListActivity.userCerts.get(i);

			SelectedCertHolder.setSelectedCert(activity.selectedCert);
			activity.startActivity(intent);
			activity.finish();
		} else {
			// On this path no certificate is selected and the list stays open.
			activity.showDialog(KSBigInt.decodeText(""), KSHex.decodeText(""));
		}
	}

	CertListItemClickListener(CertListActivity listactivity) {
		activity = listactivity;
	}
}
