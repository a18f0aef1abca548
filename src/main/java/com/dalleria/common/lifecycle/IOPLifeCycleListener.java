package com.dalleria.common.lifecycle;

public interface IOPLifeCycleListener {
    void onStopBackground(boolean isCalledInFinish);
}
