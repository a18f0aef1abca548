package com.quarira.transkey;

/** Masks the key TransKeyCtrl showed last, once the mask delay has passed. */
class MaskRunnable implements Runnable {
    final TransKeyCtrl ctrl;

    MaskRunnable(TransKeyCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void run() {
        ctrl.refreshIndicators();
    }
}
