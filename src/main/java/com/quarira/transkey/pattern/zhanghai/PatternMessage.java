package com.quarira.transkey.pattern.zhanghai;

/** Messages the pattern screen shows. */
public enum PatternMessage {
    TOO_SHORT
}
