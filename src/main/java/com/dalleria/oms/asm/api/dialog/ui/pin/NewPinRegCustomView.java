/*
 * A NewPinCustomView whose only difference is that getMode returns 1. The three constructors pass
 * straight through, so it can be created in code or inflated from XML.
 */
package com.dalleria.oms.asm.api.dialog.ui.pin;

import android.content.Context;
import android.util.AttributeSet;

public class NewPinRegCustomView extends NewPinCustomView{

    public NewPinRegCustomView(Context context) {
        super(context);
    }

    public NewPinRegCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewPinRegCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public int getMode() {
        return 1;
    }
}
