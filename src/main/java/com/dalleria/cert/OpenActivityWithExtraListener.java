/*
 * Click listener that opens CertDetailActivity3 from the detail screen. It passes one extra, a
 * type constant from ServerConfig2, under a key produced by decoding a string.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

import com.dalleria.crypto.KSBigInt;

final class OpenActivityWithExtraListener implements View.OnClickListener {
    final CertDetailActivity activity

;
    public void onClick(View view) {
        Intent intent = new Intent(activity, CertDetailActivity3.class);
        // The receiving screen must read the extra under this same decoded key to obtain the type
        // value.
        intent.putExtra(KSBigInt.decodeString(""), ServerConfig2.TYPE_KOSCOM_SIGN);
        activity.startActivity(intent);
    }

    OpenActivityWithExtraListener(CertDetailActivity activity) {
        this.activity = activity;
    }
}
