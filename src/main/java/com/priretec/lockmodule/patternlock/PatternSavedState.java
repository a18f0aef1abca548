/*
 * Parcelable snapshot of pattern input state, stored next to the superclass state so it can be
 * restored when the view is recreated. It holds the mode, wrong count, pattern string, attempt
 * count and two flags. The private constructor builds it from live values, the Parcel constructor
 * used by CREATOR rebuilds it, and writeToParcel writes the same fields in a matching order.
 */
package com.priretec.lockmodule.patternlock;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * 패턴 상태 저장 클래스
 */
class PatternSavedState extends View.BaseSavedState {

    public static final Parcelable.Creator<PatternSavedState> CREATOR = new PatternSavedStateCreator();
    private final int mode;
    private final int wrongCount;
    private final String pattern;
    private final int attempts;
    private final boolean patternInputed;
    private final boolean timerStarted;

    /**
     * The part PatternView UI state param, parcelable.
     */
    private PatternSavedState(Parcelable superState, int mode, int wrongCount, String pattern,
            int count, boolean patternInputed, boolean timerStarted) {
        super(superState);
        this.mode = mode;
        this.wrongCount = wrongCount;
        this.pattern = pattern;
        this.attempts = count;
        this.patternInputed = patternInputed;
        this.timerStarted = timerStarted;
    }

    /**
     * Constructor called from {@link #CREATOR}
     */
    PatternSavedState(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them: mode, wrong count,
        // pattern, attempts, then the two booleans. Changing one side without the other misaligns
        // every later field.
        super(in);
        this.mode = in.readInt();
        this.wrongCount = in.readInt();
        this.pattern = in.readString();
        this.attempts = in.readInt();
        // writeToParcel stores both flags through writeValue as boxed Booleans, so they must be
        // read back with readValue and cast, not with a primitive read.
        this.patternInputed = (Boolean) in.readValue(null);
        this.timerStarted = (Boolean) in.readValue(null);
    }

    public int getMode() {
        return mode;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public String getPattern() {
        return pattern;
    }

    public int getAttempts() {
        return attempts;
    }

    public boolean isPatternInputed() {
        return patternInputed;
    }

    public boolean isTimerStarted() {
        return timerStarted;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.mode);
        dest.writeInt(this.wrongCount);
        dest.writeString(this.pattern);
        dest.writeInt(this.attempts);
        dest.writeValue(this.patternInputed);
        dest.writeValue(this.timerStarted);
    }
}
