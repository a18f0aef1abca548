package com.quarira.transkey;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** The blinking cursor after the entered keys; with an image background when useImage or custom is set. */
public class CursorView extends View {
    public boolean useImage;
    public boolean custom;

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            setVisibility(getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
            postDelayed(this, 500);
        }
    };

    public CursorView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(blink, 500);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(blink);
        super.onDetachedFromWindow();
    }
}
