package com.dalleria.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler of the OnePass modules; it runs its messages on the main thread, wherever it is made.
 */
public class OPHandler extends Handler {
    public OPHandler() {
        super(Looper.getMainLooper());
    }
}
