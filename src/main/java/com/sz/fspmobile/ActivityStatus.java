package com.sz.fspmobile;

/**
 * Activity 상태값
 */
public enum ActivityStatus {
    /**
     * INVISIBLE until BaseActivity.onResume runs; BaseActivity.onStop sets it back.
     */
    INVISIBLE,
    VISIBLE
}
