package com.quarira.transkey.pattern.zhanghai;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarira.transkey.pattern.TransKeyPatternView;

/**
 * Screen of the pattern keypad: a message line, the pattern grid and a cancel button, built in code.
 */
public class BasePatternActivity extends Activity {
    protected Context context;
    protected LinearLayout backgroundView;
    protected TextView messageView;
    protected TransKeyPatternView patternView;
    protected Button cancelButton;

    protected int clearPatternDelay = 700;
    protected int minPatternCells = 4;
    protected String messageText = "";
    protected String errorMessageText = "";
    protected int messageTextColor = Color.WHITE;
    protected int errorMessageTextColor = Color.RED;
    protected int backgroundAnimation;

    private final Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
            messageView.setText(messageText);
            messageView.setTextColor(messageTextColor);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        backgroundView = new LinearLayout(this);
        backgroundView.setOrientation(LinearLayout.VERTICAL);
        backgroundView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView = new TextView(this);
        messageView.setGravity(Gravity.CENTER);
        patternView = new TransKeyPatternView(this);
        cancelButton = new Button(this);
        cancelButton.setText(android.R.string.cancel);
        backgroundView.addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        backgroundView.addView(patternView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        backgroundView.addView(cancelButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(backgroundView);
    }

    protected void showMessage(PatternMessage message) {
        if (message == PatternMessage.TOO_SHORT) {
            messageView.setText(errorMessageText);
            messageView.setTextColor(errorMessageTextColor);
            patternView.setDisplayMode(DisplayMode.WRONG);
            postClearPatternRunnable();
        }
    }

    protected void postClearPatternRunnable() {
        cancelClearPattern();
        patternView.postDelayed(clearPatternRunnable, clearPatternDelay);
    }

    protected void cancelClearPattern() {
        patternView.removeCallbacks(clearPatternRunnable);
    }

}
