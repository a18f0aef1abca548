/*
 * Keeps one lazily created shared instance of a lifecycle observer that carries an on/off flag,
 * starting true.
 */
package com.dalleria.common.lifecycle;

import androidx.lifecycle.LifecycleObserver;

public class OPLifeCycleManager implements LifecycleObserver {
    private static OPLifeCycleManager instance = null;
    private final String TAG = "OPLifeCycleManager";

    private boolean enabled = true;

    public OPLifeCycleManager(){}

    private static OPLifeCycleManager getInstance() {
        // Locking on the class stops two threads from each creating an instance.
        synchronized (OPLifeCycleManager.class) {
            if (instance == null)
                instance = new OPLifeCycleManager();
        }
        return instance;
    }

    private void setEnabled(boolean isEnabled) {

        enabled = isEnabled;

    }
    private boolean isEnabled() {
        return enabled;
    }

    /**
     * The next getInstance call then builds a new instance, with the flag back to true.
     */
    private void clearInstance() {
        instance = null;
    }

}
