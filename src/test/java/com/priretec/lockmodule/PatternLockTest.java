package com.priretec.lockmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.core.LockManager;
import com.priretec.lockmodule.patternlock.Cell;
import com.priretec.lockmodule.patternlock.PatternListener;
import com.priretec.lockmodule.patternlock.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PatternLockTest {
    private final List<List<Cell>> detected = new ArrayList<>();

    private PatternView newView(Activity activity) {
        PatternView view = new PatternView(activity);
        activity.setContentView(view);
        view.layout(0, 0, 300, 300);
        view.setOnPatternListener(new PatternListener() {
            @Override public void onPatternStart() { }
            @Override public void onPatternCellAdded(List<Cell> pattern) { }
            @Override public void onPatternClear() { }
            @Override public void onPatternDetected(List<Cell> pattern) { detected.add(pattern); }
        });
        return view;
    }

    /** Draws through the centres of the given cells (row, column pairs) of a 300x300 view. */
    private static char[] draw(PatternView view, List<List<Cell>> detected, int... rowColumns) {
        float x = 50 + rowColumns[1] * 100, y = 50 + rowColumns[0] * 100;
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 2; i < rowColumns.length; i += 2) {
            x = 50 + rowColumns[i + 1] * 100;
            y = 50 + rowColumns[i] * 100;
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        return detected.get(detected.size() - 1).toString().toCharArray();
    }

    /**
     * A pattern drawn on PatternView is saved, then the same drawing passes and other ones fail.
     * The default store (SQLite) has its table made by hidden SQL, so saving stops there; the file store works.
     */
    @Test
    public void drawnPatternIsSavedThenCheckedRightAndWrong() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PatternView view = newView(activity);
        LockManager lockManager = LockManager.getInstance(activity);
        char[] lShape = draw(view, detected, 0, 0, 1, 0, 2, 0, 2, 1);
        assertEquals(4, detected.get(0).size());

        PatternDesign.getInstance(activity).setDataMode(PatternDesign.MODE_DB);
        assertFalse(lockManager.reqRegister(lShape));

        PatternDesign.getInstance(activity).setDataMode(PatternDesign.MODE_FILE);
        assertTrue(lockManager.reqRegister(lShape));

        assertTrue(lockManager.reqLocalRemoteAuth(draw(view, detected, 0, 0, 1, 0, 2, 0, 2, 1), false));
        assertFalse(lockManager.reqLocalRemoteAuth(draw(view, detected, 0, 0, 0, 1, 0, 2, 1, 2), false));
        assertFalse(lockManager.reqLocalRemoteAuth(draw(view, detected, 2, 2, 1, 1, 0, 0, 0, 1), false));
    }
}
