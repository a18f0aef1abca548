/*
 * Declares two boolean-returning callbacks: a coded text message, and a result carrying a success
 * flag and a Bundle.
 */
package com.priretec.lockmodule.core;

import android.os.Bundle;

public interface AuthenCallback {

    boolean AuthenMessage(int what, String message, int value);

    boolean AuthenResult(boolean success, int code, int type, Bundle data);
}
