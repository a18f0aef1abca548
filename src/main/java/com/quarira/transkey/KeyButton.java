package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/**
 * One key of a keypad: its code (a table index, or a negative function code) and where it sits.
 */
public class KeyButton extends ImageView {
    public int keyCode;
    public int keyLeft;
    public int keyTop;
    public int keyRight;
    public int keyBottom;
    public int keyWidth;
    public int keyHeight;
    public int offsetX;
    /** column in its row */
    public int position;
    /** row */
    public int y;
    /** tells keys apart while a finger moves over them; 0 for none */
    public int keyId;
    public String resName;
    int imageId;
    int pressedImageId;

    public KeyButton(Context context, int keyCode) {
        super(context);
        this.keyCode = keyCode;
    }

    public void setKeyInfo(int keyCode, int left, int top, int width, int height, int row, int column, String resName) {
        this.keyCode = keyCode;
        this.keyLeft = left;
        this.keyTop = top;
        this.keyRight = left + width;
        this.keyBottom = top + height;
        this.keyWidth = width;
        this.keyHeight = height;
        this.offsetX = left;
        this.position = column;
        this.y = row;
        this.keyId = row * 100 + column + 1;
        this.resName = resName;
    }
}
