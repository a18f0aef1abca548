package com.quarira.transkey;

import android.content.Context;
import android.view.View;

/** Makes the keypad views and keeps whether their keys are shuffled again on each showing. */
public class KeyPadFactory {
    static boolean reArrange = true;

    public static KeypadView create(int layoutType, Context context, KeypadConfig config, boolean reArrangeKeys,
            StringBuffer keySequence) {
        KeypadView keypad = new KeypadView(context, config, reArrangeKeys, keySequence);
        keypad.layoutType = layoutType;
        keypad.createKeyboardLayout();
        return keypad;
    }

    /** Slots for the five keypad types 5..9, made when first shown. */
    public static KeyPadView[] create(int layoutType) {
        return new KeyPadView[5];
    }

    public static void setReArrange(Context context, boolean reArrangeKeys) {
        reArrange = reArrangeKeys;
    }

    /** Speaks the given text to accessibility services, from the given view. */
    public static void dispatch(View view, String text) {
        view.announceForAccessibility(text);
    }
}
