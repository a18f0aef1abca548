package com.dalleria.common.lifecycle;

import androidx.lifecycle.LifecycleObserver;

public interface IOPLifeCycleObserver extends LifecycleObserver {
}
