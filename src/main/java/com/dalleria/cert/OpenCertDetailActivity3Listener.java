/*
 * A click handler that opens CertDetailActivity3 from a CertDetailActivity. It puts
 * ServerConfig2.TYPE_KOSCOM_SIGN_BRIEF into the Intent under the key given by KSSha2.ofMapImpl, so
 * the started screen can read that value back under the same key.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

import com.dalleria.crypto.KSSha2;

final class OpenCertDetailActivity3Listener implements View.OnClickListener {
    final CertDetailActivity activity;

    OpenCertDetailActivity3Listener(CertDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent certDetailActivity = new Intent(activity, CertDetailActivity3.class);
        certDetailActivity.putExtra(KSSha2.ofMapImpl(""), ServerConfig2.TYPE_KOSCOM_SIGN_BRIEF);
        activity.startActivity(certDetailActivity);
    }
}
