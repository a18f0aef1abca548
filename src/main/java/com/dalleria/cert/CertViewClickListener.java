/*
 * Handles a click on the certificate detail screen by checking whether the shown certificate also
 * carries km certificate and km key data. When both are present it shows one toast and opens
 * CertDetailActivity2; otherwise it shows a different toast and stays on the screen.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dalleria.crypto.KSSha2;
import com.dalleria.ksw.RSKSWKeystore;

final class CertViewClickListener implements View.OnClickListener {
    final CertDetailActivity activity

;
    public void onClick(View view) {
        byte[] kmCertData = this.activity.cert.getKmCertData();
        byte[] kmKeyData = this.activity.cert.getKmKeyData();
        // Both arrays must be non-null; having only one of them counts as absent.
        if(kmCertData != null && kmKeyData != null) {
            Toast.makeText(this.activity, KSSha2.decodeString(""), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this.activity, CertDetailActivity2.class);
            this.activity.startActivity(intent);
        } else {
            Toast.makeText(this.activity, RSKSWKeystore.decodeString(""), Toast.LENGTH_LONG).show();
        }

    }

    CertViewClickListener(CertDetailActivity activity) {
        this.activity = activity;
    }
}
