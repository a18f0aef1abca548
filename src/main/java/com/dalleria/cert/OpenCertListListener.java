/*
 * A click handler that opens CertListActivity from MainActivity3 with one string extra. The
 * extra's key is the KSDer.ofMapImpl text and its value is the KSHmacSha.ofMapImpl text, both
 * placed in the launching Intent that the list screen receives.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

import com.dalleria.crypto.KSDer;
import com.dalleria.crypto.KSHmacSha;

final class OpenCertListListener implements View.OnClickListener {
    final MainActivity3 activity;

    @Override
    public void onClick(View view) {
        Intent certActivity = new Intent(activity, CertListActivity.class);
        certActivity.putExtra(KSDer.ofMapImpl(""), KSHmacSha.ofMapImpl(""));
        activity.startActivity(certActivity);
    }

    OpenCertListListener(MainActivity3 activity) {
        this.activity = activity;
    }
}
