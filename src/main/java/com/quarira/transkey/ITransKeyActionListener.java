package com.quarira.transkey;

import android.content.Intent;

/** Receives the keypad's result: the cipher data on done, the reason on cancel. */
public interface ITransKeyActionListener {
    void done(Intent intent);

    void cancel(Intent intent);
}
