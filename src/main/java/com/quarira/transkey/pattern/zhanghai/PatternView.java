package com.quarira.transkey.pattern.zhanghai;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots; the user joins dots with one stroke and the listener gets the cells in order.
 */
public class PatternView extends View {
    protected int patternColor = Color.WHITE;
    protected int patternColorDirty = Color.RED;
    protected int lineColor = Color.WHITE;
    protected int pathColor = Color.WHITE;
    protected boolean talkBack;

    private final List<PemStrings> pattern = new ArrayList<>();
    private final boolean[][] drawn = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.NORMAL;
    private boolean inStealthMode;
    private boolean inProgress;
    private float dotSizeRatio = 1.0f;
    private float lineSizeRatio = 1.0f;

    public PatternView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void setDotSizeRatio(float dotSizeRatio) {
        this.dotSizeRatio = dotSizeRatio;
    }

    public void setLineSizeRatio(float lineSizeRatio) {
        this.lineSizeRatio = lineSizeRatio;
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : drawn) {
            java.util.Arrays.fill(row, false);
        }
        displayMode = DisplayMode.NORMAL;
        invalidate();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    public void addCellToPattern(PemStrings newCell) {
        drawn[newCell.row][newCell.column] = true;
        pattern.add(newCell);
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    public void handleActionUp() {
        inProgress = false;
        if (!pattern.isEmpty() && listener != null) {
            listener.onPatternDetected(new ArrayList<>(pattern));
        }
        invalidate();
    }

    private PemStrings cellAt(float x, float y) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (row < 0 || row > 2 || column < 0 || column > 2 || drawn[row][column]) {
            return null;
        }
        float dx = x - (column + 0.5f) * cellWidth;
        float dy = y - (row + 0.5f) * cellHeight;
        float hit = Math.min(cellWidth, cellHeight) * 0.35f;
        return dx * dx + dy * dy <= hit * hit ? new PemStrings(row, column) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                inProgress = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                // fall through: the first touch may already hit a cell
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    PemStrings cell = cellAt(event.getX(), event.getY());
                    if (cell != null) {
                        addCellToPattern(cell);
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    handleActionUp();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        float radius = Math.min(cellWidth, cellHeight) * 0.1f * dotSizeRatio;
        paint.setStyle(Paint.Style.FILL);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean shown = drawn[row][column] && !inStealthMode;
                paint.setColor(shown && displayMode == DisplayMode.WRONG ? patternColorDirty : patternColor);
                canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight, shown ? radius * 1.5f : radius, paint);
            }
        }
        if (inStealthMode) {
            return;
        }
        paint.setColor(displayMode == DisplayMode.WRONG ? patternColorDirty : pathColor);
        paint.setStrokeWidth(radius * lineSizeRatio);
        for (int i = 1; i < pattern.size(); i++) {
            PemStrings from = pattern.get(i - 1);
            PemStrings to = pattern.get(i);
            canvas.drawLine((from.column + 0.5f) * cellWidth, (from.row + 0.5f) * cellHeight,
                    (to.column + 0.5f) * cellWidth, (to.row + 0.5f) * cellHeight, paint);
        }
    }
}
