package com.priretec.lockmodule.patternlock;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.priretec.lockmodule.view.PatternAuthView;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 점 위에 손가락으로 패턴을 그리는 위젯.
 * 입력 시작, 셀 추가, 입력 완료, 초기화를 {@link PatternListener} 에 알린다.
 */
public class PatternView extends View {
    private static final int SIZE = 3;

    int mDotSize = 30;
    int mDotSizeActivated = 60;
    final Interpolator mFastOutSlowInInterpolator = new DecelerateInterpolator();

    private final DotState[][] dots = new DotState[SIZE][SIZE];
    private final boolean[][] selected = new boolean[SIZE][SIZE];
    private final List<Cell> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private PatternListener listener;
    private PatternAuthView patternTimer;
    private PatternDisplayMode displayMode = PatternDisplayMode.DEFAULT;
    private boolean inputEnabled = true;
    private boolean inProgress = false;
    private int dotColor = Color.GRAY;
    private int circleColor = Color.BLUE;
    private int pathColor = Color.BLUE;
    private int errorColor = Color.RED;
    private int dotAlpha = 255;
    private int lineAlpha = 255;
    private float inProgressX = -1;
    private float inProgressY = -1;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(12);
        initPattern();
    }

    public void initPattern() {
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                dots[i][j] = new DotState();
                dots[i][j].radius = mDotSize / 2f;
            }
        }
        clearPattern();
    }

    public void setOnPatternListener(PatternListener patternListener) {
        this.listener = patternListener;
    }

    public void setPatternTimer(PatternAuthView view) {
        this.patternTimer = view;
    }

    public void setDisplayMode(PatternDisplayMode mode) {
        this.displayMode = mode;
        invalidate();
    }

    public void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
    }

    public void setDotSize(int size) {
        this.mDotSize = size;
        for (DotState[] row : dots) {
            for (DotState dot : row) {
                dot.radius = size / 2f;
            }
        }
        invalidate();
    }

    public void setDotSizeActivated(int size) {
        this.mDotSizeActivated = size;
    }

    public void setPathWidth(int width) {
        pathPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setDotColor(int color) { dotColor = color; invalidate(); }
    public void setCircleColor(int color) { circleColor = color; invalidate(); }
    public void setPathColor(int color) { pathColor = color; invalidate(); }
    public void setErrorColor(int color) { errorColor = color; invalidate(); }
    public void setDotAplha(int alpha) { dotAlpha = alpha; invalidate(); }
    public void setLineAlpha(int alpha) { lineAlpha = alpha; invalidate(); }

    public void clearPattern() {
        pattern.clear();
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                selected[i][j] = false;
            }
        }
        displayMode = PatternDisplayMode.DEFAULT;
        invalidate();
    }

    void startRadiusAnimation(float start, float end, long duration, Interpolator interpolator,
                              DotState dot, Runnable endRunnable) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.addUpdateListener(new DotRadiusListener(this, dot));
        if (endRunnable != null) {
            animator.addListener(new EndActionListener(this, endRunnable));
        }
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.start();
    }

    private void startLineAnimation(DotState dot, float startX, float startY, float endX, float endY) {
        if (dot.animator != null) {
            dot.animator.cancel();
        }
        dot.lastX = endX;
        dot.lastY = endY;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new DotPositionListener(this, dot, startX, endX, startY, endY, 1f,
                (float) mDotSizeActivated / mDotSize));
        animator.addListener(new ClearAnimatorListener(this, dot));
        animator.setInterpolator(mFastOutSlowInInterpolator);
        animator.setDuration(100);
        dot.animator = animator;
        animator.start();
    }

    private float centerX(int column) {
        float w = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
        return getPaddingLeft() + column * w + w / 2f;
    }

    private float centerY(int row) {
        float h = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
        return getPaddingTop() + row * h + h / 2f;
    }

    private Cell hitCell(float x, float y) {
        float w = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
        float h = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
        int column = (int) ((x - getPaddingLeft()) / w);
        int row = (int) ((y - getPaddingTop()) / h);
        if (row < 0 || row >= SIZE || column < 0 || column >= SIZE || selected[row][column]) {
            return null;
        }
        float radius = Math.max(mDotSizeActivated, Math.min(w, h) / 3f);
        if (Math.abs(x - centerX(column)) > radius || Math.abs(y - centerY(row)) > radius) {
            return null;
        }
        return Cell.of(row, column);
    }

    private void addCell(Cell cell) {
        float startX = pattern.isEmpty() ? centerX(cell.column) : centerX(pattern.get(pattern.size() - 1).column);
        float startY = pattern.isEmpty() ? centerY(cell.row) : centerY(pattern.get(pattern.size() - 1).row);
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        DotState dot = dots[cell.row][cell.column];
        startRadiusAnimation(mDotSize / 2f, mDotSizeActivated / 2f, 96L, mFastOutSlowInInterpolator, dot,
                new StartRadiusRunnable(this, dot));
        startLineAnimation(dot, startX, startY, centerX(cell.column), centerY(cell.row));
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                if (listener != null) {
                    listener.onPatternClear();
                }
                if (patternTimer != null) {
                    patternTimer.setTimer();
                }
                Cell first = hitCell(x, y);
                if (first != null) {
                    inProgress = true;
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                    addCell(first);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                Cell hit = hitCell(x, y);
                if (hit != null) {
                    if (!inProgress) {
                        inProgress = true;
                        if (listener != null) {
                            listener.onPatternStart();
                        }
                    }
                    addCell(hit);
                }
                inProgressX = x;
                inProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                inProgressX = -1;
                if (inProgress && !pattern.isEmpty()) {
                    inProgress = false;
                    if (listener != null) {
                        listener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                clearPattern();
                if (listener != null) {
                    listener.onPatternClear();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineColor = displayMode == PatternDisplayMode.WRONG ? errorColor : pathColor;
        if (!pattern.isEmpty()) {
            path.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                float cx = centerX(cell.column);
                float cy = centerY(cell.row);
                if (i == 0) {
                    path.moveTo(cx, cy);
                } else {
                    path.lineTo(cx, cy);
                }
            }
            if (inProgress && inProgressX >= 0) {
                path.lineTo(inProgressX, inProgressY);
            }
            pathPaint.setColor(lineColor);
            pathPaint.setAlpha(lineAlpha);
            canvas.drawPath(path, pathPaint);
        }
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                int color = !selected[i][j] ? dotColor
                        : displayMode == PatternDisplayMode.WRONG ? errorColor : circleColor;
                dotPaint.setColor(color);
                dotPaint.setAlpha(dotAlpha);
                canvas.drawCircle(centerX(j), centerY(i), dots[i][j].radius, dotPaint);
            }
        }
    }
}
