package com.quarira.transkey;

/** Told of each input change: 0 a key added, 1 the last one deleted, 2 all cleared. */
public interface ITransKeyActionListenerEx {
    void input(int type);
}
