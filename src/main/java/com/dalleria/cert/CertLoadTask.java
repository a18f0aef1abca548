/*
 * Builds a relay from a string carried by the incoming intent and pulls a certificate and key out
 * of it, plus an optional second km certificate and key pair. It saves them through the
 * certificate manager. Results go back to the owning MainActivity by writing its fields and then
 * posting a numbered message to its handler. The codes are 5 for no intent, 4 or 7 for relay
 * failures, 1 for a saved certificate and 2 for a failed save.
 */
package com.dalleria.cert;

import android.content.Intent;

import com.dalleria.crypto.KSDer;
import com.dalleria.crypto.KSPkcs1PublicKey;
import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWQRRelay;

import java.io.IOException;

final class CertLoadTask implements Runnable {
    final MainActivity owner;
    final Intent intent;

    CertLoadTask(final MainActivity owner, final Intent intent) {
        this.owner = owner;
        this.intent = intent;
    }

    public void run() {
        if(this.intent == null) {
        	this.owner.handler.sendMessage(this.owner.handler.obtainMessage(5));
        } else {
            if(this.intent != null) {
                try {
                	// relayReady becomes true only once the constructor returns, and each catch
                	// clears it. That flag, not just a non-null relay, gates the save step below,
                	// so a relay object from an earlier attempt is not used.
                	this.owner.relay = new RSKSWQRRelay(this.intent.getStringExtra(KSDer.decodeString("")), KSPkcs1PublicKey.decodeString(""), this.owner);
                	this.owner.relayReady = true;
                } catch (RSKSWException e) {
                    e.printStackTrace();
                    this.owner.relayReady = false;
                    // statusText is stored before the message is posted, so the text is already in
                    // place when the handler receives code 4.
                    this.owner.statusText = e.getMessage();
                    this.owner.handler.sendMessage(this.owner.handler.obtainMessage(4));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                	this.owner.relayReady = false;
                    this.owner.handler.sendMessage(this.owner.handler.obtainMessage(7));
                }

                if(this.owner.relay != null && this.owner.relayReady) {
                	this.owner.certData = this.owner.relay.getCert();
                	this.owner.keyData = this.owner.relay.getKey();
                	this.owner.kmCertData = this.owner.relay.getKmCert();
                	this.owner.kmKeyData = this.owner.relay.getKmKey();
                    RSKSWCertManager certManager = RSKSWCertManager.getInstance(this.owner.getApplicationContext());
                    try {
                        // The four-argument save is used only when both the km certificate and the
                        // km key are present. If either is null, only the main certificate and key
                        // are saved.
                        if(this.owner.kmCertData != null && this.owner.kmKeyData != null) {
                        	this.owner.certSaved = certManager.saveCert(this.owner.certData, this.owner.keyData, this.owner.kmCertData, this.owner.kmKeyData);
                        } else {
                        	this.owner.certSaved = certManager.saveCert(this.owner.certData, this.owner.keyData);
                        }
                    } catch (IOException e) {
                    	this.owner.statusText = "인증서 저장 실패";
                    	this.owner.handler.sendMessage(this.owner.handler.obtainMessage(2));
                        e.printStackTrace();
                    }

                    // certSaved holds the manager's result. True posts code 1; false sets the
                    // failure text and posts code 2.
                    if(this.owner.certSaved) {
                        this.owner.handler.sendMessage(this.owner.handler.obtainMessage(1));
                    } else {
                    	this.owner.statusText = "인증서 저장 실패";
                        this.owner.handler.sendMessage(this.owner.handler.obtainMessage(2));
                    }
                }
            }

        }
    }
}
