package com.quarira.transkey;

/** Waits for TransKeyCtrl's input field to be laid out, then adds the cursor on the main thread. */
class CursorRetryThread extends Thread {
    final TransKeyCtrl ctrl;

    CursorRetryThread(TransKeyCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            return;
        }
        ctrl.inputField.post(new Runnable() {
            @Override
            public void run() {
                TransKeyCtrl.addCursorLater(ctrl, ctrl.keyboardLayout, ctrl.context);
            }
        });
    }
}
