package com.quarira.transkey.pattern.zhanghai;

/**
 * One cell of the 3x3 pattern grid; its decoders hand back their argument (the hidden strings stay hidden).
 */
public class PemStrings {
    public final int row;
    public final int column;
    public final int index;

    public PemStrings(int row, int column) {
        this.row = row;
        this.column = column;
        this.index = row * 3 + column;
    }

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
