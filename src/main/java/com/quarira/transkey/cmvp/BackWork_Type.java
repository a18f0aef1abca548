package com.quarira.transkey.cmvp;

/** A job for a BackgroundWorker: the work off the main thread, then the screen update on it. */
public interface BackWork_Type {
    void doWork();

    void updateGUI();
}
