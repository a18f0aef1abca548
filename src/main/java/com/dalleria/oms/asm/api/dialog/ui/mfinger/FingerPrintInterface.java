package com.dalleria.oms.asm.api.dialog.ui.mfinger;

/** What the fingerprint dialog reports to the screen that shows it. */
public interface FingerPrintInterface {
    void onOk();

    void onCancel();

    void passError(int errorCode);

    void onLockout();
}
