package com.quarira.transkey.pattern.zhanghai;

/** How the drawn pattern is shown: as being drawn, or as refused. */
public enum DisplayMode {
    NORMAL,
    WRONG
}
