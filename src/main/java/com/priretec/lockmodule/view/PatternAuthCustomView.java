package com.priretec.lockmodule.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PatternAuthCustomView.
 * <p>
 * 패턴 사용자 인증시 제스처를 입력받는 뷰
 */
public class PatternAuthCustomView extends PatternCustomView {
    public PatternAuthCustomView(Context context) {
        super(context);
    }

    public PatternAuthCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PatternAuthCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PatternAuthCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getMode() {
        return 5;
    }

}
