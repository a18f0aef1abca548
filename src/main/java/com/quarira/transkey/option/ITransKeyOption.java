package com.quarira.transkey.option;

/** Marks an optional keypad layout. */
public interface ITransKeyOption {
}
