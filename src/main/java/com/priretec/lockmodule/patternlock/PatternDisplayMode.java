package com.priretec.lockmodule.patternlock;

/**
 * 패턴 표시 방법: 입력 중/정상(DEFAULT), 틀림(WRONG)
 */
public enum PatternDisplayMode {
    DEFAULT,
    WRONG
}
