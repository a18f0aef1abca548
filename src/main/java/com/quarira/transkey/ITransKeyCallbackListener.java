package com.quarira.transkey;

/** Told when the input reaches its minimum or maximum length. */
public interface ITransKeyCallbackListener {
    void minTextSizeCallback();

    void maxTextSizeCallback();
}
