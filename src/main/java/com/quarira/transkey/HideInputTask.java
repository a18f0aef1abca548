package com.quarira.transkey;

/** Masks the character TransKeyView showed last, once the hide delay has passed. */
class HideInputTask implements Runnable {
    final TransKeyView view;

    HideInputTask(TransKeyView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.ReplaceLastCharToAsterisk();
    }
}
