package com.priretec.lockmodule;

import android.content.Context;

import com.priretec.lockmodule.api.PatternDesign;

/**
 * 패턴 화면의 안내 문구: PatternDesign 에 설정된 문구를 화면 상황별로 돌려준다.
 */
public class LockStrings {
    private final PatternDesign design;

    public LockStrings(PatternDesign design, Context context) {
        this.design = design;
    }

    public static String decode(String s) { return s; }
    public static String decodeString(String s) { return s; }
    public static String getString(String s) { return s; }
    public static String M(String s) { return s; }

    public String getFirstTitle() { return design.getTitleRegist(); }
    public String getFirstGuide() { return design.getContentRegist(); }
    public String getConfirmTitle() { return design.getTitleReregist(); }
    public String getConfirmGuide() { return design.getContentReregist(); }
    public String getChangeTitle() { return design.getTitleChange(); }
    public String getPatternGuideMessage() { return design.getContentChange(); }
    public String getInputMessage() { return design.getContentAuth(); }
    public String getWrongTitle() { return design.getTitleAuth(); }
    public String getMismatchTitle() { return design.getTitleReregist(); }
    public String getMismatchDetail() { return design.getDescRegistIncorrect(); }
    public String getRetryHint() { return design.getContentReregist(); }
    public String getShortPatternMessage() { return design.getDescFailLack(); }
    public String getSamePatternMessage() { return design.getDescSameNewPattern(); }
    public String getHintMessage() { return design.getDescSimple(); }
    public String getLockedMessage() { return design.getDescFailMax(); }
    public String getErrorMessage() { return design.getDescFailAuth(); }
}
