package com.dalleria.oms.callback;

/** Lets the app word the fingerprint dialog's error messages. */
public interface IOnePassFingerPrintErrorMessageCallback {
    /** The message to show for an error (241/243 for lock-outs), given the system's text and the failures so far. */
    String onAuthenticationError(int errorCode, String errorString, int failCount);
}
