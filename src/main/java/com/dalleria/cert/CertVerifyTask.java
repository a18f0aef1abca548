/*
 * Runs on a background thread to check the certificate password and, if it matches, export the
 * selected certificate and key material through the activity's ICR protocol object with a
 * 12-character access code. It reads every input from the CertPinActivity it reaches through its
 * ProtocolStartListener. It writes its outcome to that activity's userText and pendingValue before
 * it signals the handler, so the handler always sees the values already set. Message 1 is sent
 * when the export leaves userText empty, and message 2 is sent for every other outcome.
 */
package com.dalleria.cert;

import com.dalleria.crypto.KSHex;
import com.dalleria.crypto.KSNet;
import com.dalleria.ksw.RSKSWCertManager;

import java.util.Hashtable;

final class CertVerifyTask implements Runnable {
    final ProtocolStartListener listener;

    @Override
    public void run() {
        // The table starts empty and is replaced by the result of export1 on the success path.
        Hashtable protocolTable = new Hashtable();

        boolean passed = false;

        // The password is passed as the default-charset bytes of the hidden input's text.
        passed = RSKSWCertManager.getInstance(listener.activity.getApplicationContext()).checkPassword(
                listener.activity.selectedCert, listener.activity.hiddenInput.getText().toString().getBytes());

        if (passed) {
            // The code is the three input fields joined in order: first, segment, last.
            String accessCode = listener.activity.firstInput.getText().toString()
                    + listener.activity.segmentInput.getText().toString()
                    + listener.activity.lastInput.getText().toString();
            String trimmedCode = accessCode.trim();

            // If any one of the three fields is empty, the task stops with message 2 before length
            // is checked.
            boolean isEmpty = listener.activity.firstInput.getText().toString().equals("")
                    | listener.activity.segmentInput.getText().toString().equals("")
                    | listener.activity.lastInput.getText().toString().equals("");
            if (isEmpty) {
                listener.activity.userText = "";
                listener.activity.pendingValue = "인증번호 입력창에 입력값이 없습니다.";
                listener.activity.handler.sendMessage(listener.activity.handler.obtainMessage(2));
                return;
            }

            // Only leading and trailing spaces are trimmed. For example, "1234" + "5678" + "901"
            // gives 11 characters and is rejected with message 2.
            if (trimmedCode.length() != 12) {
                listener.activity.userText = "";
                listener.activity.pendingValue = "인증번호가 12자리가 아닙니다. ";
                listener.activity.handler.sendMessage(listener.activity.handler.obtainMessage(2));
                return;
            }

            // Certificate, key, KM certificate, KM key and the trimmed code are handed to export1
            // in this order.
            protocolTable = listener.activity.icrProtocol.export1(listener.activity.selectedCert.getCertData(),
                    listener.activity.selectedCert.getKeyData(), listener.activity.selectedCert.getKmCertData(),
                    listener.activity.selectedCert.getKmKeyData(), trimmedCode);

            listener.activity.userText = (String) protocolTable.get(KSNet.ofMapImpl(""));
            listener.activity.pendingValue = (String) protocolTable.get(KSHex.ofMapImpl(""));
            if (!listener.activity.userText.equals("")) {
                if (!listener.activity.userText.equals("")) {
                    if (listener.activity.userText.equals("")) {
                        listener.activity.handler.sendMessage(listener.activity.handler.obtainMessage(3));
                        return;
                    }
                    listener.activity.handler.sendMessage(listener.activity.handler.obtainMessage(2));
                    return;
                }
            }
            // Reached only when userText is empty after the export, and it signals message 1.
            listener.activity.handler.sendMessage(listener.activity.handler.obtainMessage(1));
            return;
        }

        // A wrong password clears userText and sets a wrong-password message, then signals message
        // 2.
        listener.activity.userText = "";
        listener.activity.pendingValue = "인증서 비밀번호가 틀렸습니다.";
        listener.activity.handler.sendMessage(listener.activity.handler.obtainMessage(2));
    }

    CertVerifyTask(ProtocolStartListener listener) {
        this.listener = listener;
    }
}
