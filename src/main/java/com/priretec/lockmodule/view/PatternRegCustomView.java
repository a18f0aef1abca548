/*
 * Registration variant of PatternCustomView. It only adds the four standard view constructors,
 * each passing its arguments to the matching superclass constructor, and it returns a fixed mode
 * of 4 from getMode.
 */
package com.priretec.lockmodule.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PatternRegCustomView.
 * <p>
 * 패턴 사용자 등록시 제스처를 입력받는 뷰
 */
public class PatternRegCustomView extends PatternCustomView {
    public PatternRegCustomView(Context context) {
        super(context);
    }

    public PatternRegCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PatternRegCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PatternRegCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getMode() {
        // Overriding getMode with the constant 4 is the only behavior this class changes from its
        // superclass.
        return 4;
    }

}
