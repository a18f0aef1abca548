package com.quarira.transkey;

/** Holds the TransKeyCtrl it helps. */
class TransKeyHelper {
    final TransKeyCtrl ctrl;

    TransKeyHelper(TransKeyCtrl ctrl) {
        this.ctrl = ctrl;
    }
}
