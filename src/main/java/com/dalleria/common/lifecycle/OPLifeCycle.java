package com.dalleria.common.lifecycle;

import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Watches the app's process: when the app goes to the background, the listener's
 * onStopBackground is called, until removeObserver.
 */
public class OPLifeCycle {
    private final OPLifeCycleObsever observer;

    public OPLifeCycle(IOPLifeCycleListener listener) {
        observer = new OPLifeCycleObsever(listener);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(observer);
    }

    public void removeObserver() {
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(observer);
    }
}
