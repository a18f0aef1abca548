// Stand-in for the Samsung Pass SDK's fingerprint manager (the SDK is not served): the host has no
// Samsung Pass fingerprint sensor, so an identification ends at once with the "hardware unavailable" error.
package com.samsung.android.authfw.pass.sdk.authenticator;

import android.view.View;

public class FingerprintManager {
    public static final int FINGERPRINT_ERROR_HW_UNAVAILABLE = 1;

    public interface FingerprintAuthenticateListener {
        void onAuthenticationError(int errorCode, CharSequence errString);

        void onAuthenticationHelp(int helpCode, CharSequence helpString);

        void onAuthenticationSucceeded();

        void onAuthenticationFailed();
    }

    public void startIdentify(View view, FingerprintAuthenticateListener listener) {
        listener.onAuthenticationError(FINGERPRINT_ERROR_HW_UNAVAILABLE, "Fingerprint hardware not available");
    }
}
