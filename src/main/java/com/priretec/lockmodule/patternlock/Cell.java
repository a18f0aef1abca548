package com.priretec.lockmodule.patternlock;

import com.priretec.lockmodule.LockStrings;

/**
 * 패턴의 원소 {@code (row, column)} 을 정의한다.
 */
public final class Cell {

    public static final int SIZE = 14;
    /**
     * 원소의 행 인덱스
     */
    final int row;

    /**
     * 원소의 열 인덱스
     */
    final int column;

    /**
     * 원소를 생성, 초기화한다.<br>
     * 생성자는 private 으로, {@link #of(int, int)} 메소드를 통해 객체를 생성하자.
     *
     * @param row {@code (0,0)} 을 기준으로 한, 원소의 행(row) 번호
     * @param column {@code  (0,0)} 을 기준으로 한, 원소의 열(column) 번호
     */
    private Cell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    /**
     * 원소의 행(row) 번호를 반환한다.
     *
     * @return {@link #row}
     */
    public int getRow() {
        return row;
    }

    /**
     * 원소의 열(column) 번호를 반환한다.
     *
     * @return {@link #column}
     */
    public int getColumn() {
        return column;
    }

    /**
     * 주어진 열, 행에 해당하는 원소를 생성한다.
     *
     * @param row 원소의 행 번호
     * @param column 원소의 열 번호
     * @return 생성된 {@link Cell} 객체
     */
    public static Cell of(int row, int column) {

        return new Cell(row, column);
    }

    /**
     * 문자열 형식으로 반환한다.
     *
     * @return String
     */
    @Override public String toString() {
        return LockStrings.decode("") + row + LockStrings.decode("")
                + column + LockStrings.decode("");
    }

    public char[] getChars() {
        char[] chars = {};
        return chars;
    }
}
