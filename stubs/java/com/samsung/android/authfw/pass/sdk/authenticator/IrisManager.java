// Stand-in for the Samsung Pass SDK's iris manager (the SDK is not served): the host has no iris
// camera, so the preview size is zero and an identification ends at once with the "hardware unavailable" error.
package com.samsung.android.authfw.pass.sdk.authenticator;

import android.util.Size;
import android.view.View;

public class IrisManager {
    public static final int IRIS_ERROR_HW_UNAVAILABLE = 1;

    public interface IrisAuthenticateListener {
        void onAuthenticationError(int errorCode, CharSequence errString);
    }

    public Size getMinimumIrisViewSize() {
        return new Size(0, 0);
    }

    public void startIdentify(View view, IrisAuthenticateListener listener) {
        listener.onAuthenticationError(IRIS_ERROR_HW_UNAVAILABLE, "Iris hardware not available");
    }
}
