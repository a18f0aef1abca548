package com.priretec.lockmodule.core;

import android.os.Bundle;

public interface PatternResultCallback {

    boolean patternResult(int resultCode, byte[] data, short length, Bundle extras);
}
