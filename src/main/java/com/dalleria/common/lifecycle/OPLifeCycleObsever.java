/*
 * Passes an Android lifecycle stop on to a listener: when the observed owner reaches ON_STOP,
 * onBackground calls the listener's onStopBackground with true, and writes debug log lines before
 * and after.
 */
package com.dalleria.common.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.dalleria.common.constant.OPAuthnrResultCode;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.logger.RSLogger;

public class OPLifeCycleObsever  implements IOPLifeCycleObserver {

    private static final String TAG = "OPLifeCycleObsever";
    private IOPLifeCycleListener listener;

    public OPLifeCycleObsever(IOPLifeCycleListener listener) {
        OnePassLogger.d(TAG,"OPLifeCycleObsever",RSLogger.unscrambleString(""));
        this.listener = listener;
        OnePassLogger.d(TAG,"OPLifeCycleObsever",OPAuthnrResultCode.unscrambleString(""));
    }

    /**
     * The lifecycle library calls this on ON_STOP for an owner this observer is added to; with a
     * null listener it only logs.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {
        OnePassLogger.d(TAG,RSLogger.unscrambleString(""),OPAuthnrResultCode.unscrambleString(""));
        if(listener != null) {
            listener.onStopBackground(true);
        }
        OnePassLogger.d(TAG,RSLogger.unscrambleString(""),OPAuthnrResultCode.unscrambleString(""));
    }

}
