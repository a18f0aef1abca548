package com.priretec.lockmodule.core;

public interface PatternFinishCallback {

    void patternFinish();
}
