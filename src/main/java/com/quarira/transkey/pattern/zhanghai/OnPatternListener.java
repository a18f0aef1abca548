package com.quarira.transkey.pattern.zhanghai;

import java.util.List;

/** Told as a pattern is drawn on a PatternView. */
public interface OnPatternListener {
    void onPatternStart();

    void onPatternCleared();

    void onPatternCellAdded(List<PemStrings> pattern);

    void onPatternDetected(List<PemStrings> pattern);
}
