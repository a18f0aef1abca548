package com.priretec.lockmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.core.LockManager;
import com.priretec.lockmodule.core.PatternInfoHelper;
import com.priretec.lockmodule.pattern.info.PatternData;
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

    /** Draws through the centres of the given cells (row, column pairs) of a 300x300 view; returns the cells detected. */
    private List<Cell> draw(PatternView view, int... rowColumns) {
        float x = 50 + rowColumns[1] * 100, y = 50 + rowColumns[0] * 100;
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 2; i < rowColumns.length; i += 2) {
            x = 50 + rowColumns[i + 1] * 100;
            y = 50 + rowColumns[i] * 100;
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        return detected.get(detected.size() - 1);
    }

    /**
     * A pattern drawn on PatternView reaches LockManager, which can keep it in no store: the default one (SQLite) makes
     * its table by hidden SQL and the file store writes under a hidden (empty) key, so registering fails in both and a
     * check finds no pattern. A cell's characters are hidden (empty), so the secret built from them holds no cell.
     */
    @Test
    public void drawnPatternCanBeKeptInNoStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Cell> lShape = draw(newView(activity), 0, 0, 1, 0, 2, 0, 2, 1);
        assertEquals(4, lShape.size());
        StringBuilder secret = new StringBuilder();
        for (Cell cell : lShape) {
            secret.append(cell.getChars());
        }
        assertEquals("", secret.toString());

        LockManager lockManager = LockManager.getInstance(activity);
        PatternDesign.getInstance(activity).setDataMode(PatternDesign.MODE_DB);
        assertFalse(lockManager.reqRegister(secret.toString().toCharArray()));
        PatternDesign.getInstance(activity).setDataMode(PatternDesign.MODE_FILE);
        assertFalse(lockManager.reqRegister(secret.toString().toCharArray()));
        assertFalse(lockManager.reqLocalRemoteAuth(secret.toString().toCharArray(), false));
    }

    /**
     * The file store's record keeps the pattern's id, re-keying a pattern whose save fails (the hidden store key)
     * keeps the stored pattern, and a delete that is not stored is reported as failed.
     */
    @Test
    public void fileStoreKeepsThePatternIdAndAFailedReKeyKeepsThePattern() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PatternInfoHelper helper = new PatternInfoHelper(activity, "patterns", PatternDesign.MODE_FILE);
        assertFalse(helper.savePattern(new PatternData(3, "student", "hash", "sr", 0, "time", "r1", "r2", "r3")));

        helper.updatePattern(3, "new-key");

        assertEquals("student", helper.getPattern(3).getId());
        assertFalse(helper.deletePattern(3));
    }
}
