package com.priretec.lockmodule.patternlock;

import java.util.List;

/**
 * 패턴입력 진행상태에 따라 불려질 콜백 함수 역할
 */
public interface PatternListener {

    /**
     * 패턴 입력이 시작되었음을 알린다.
     */
    void onPatternStart();

    /**
     * 새로운 셀이 패턴에 추가되었음을 알린다.
     *
     * @param pattern 현재의 패턴입력에서 사용자가 입력한 셀
     */
    void onPatternCellAdded(List<Cell> pattern);

    /**
     * 패턴입력이 초기화되었음을 알린다.
     */
    void onPatternClear();

    /**
     * 패턴 입력이 끝났음을 알린다.
     *
     * @param pattern 현재의 패턴입력에서 사용자가 입력한 셀
     */
    void onPatternDetected(List<Cell> pattern);

}
