package com.quarira.transkey;

/** Told of key presses on a keypad view. */
public interface IKeypadActionListener {
    void onKey(KeyButton keyButton);

    void onDrawPopup(KeyButton keyButton);
}
