/*
 * Specialises KeyPadView: every reset clears the display text first, the key, pressed-key,
 * special-key and background image ids are looked up by resource name, and construction and layout
 * creation are logged.
 */
package com.quarira.transkey;

import android.content.Context;

import com.quarira.transkey.crypto.StringTable;
import com.quarira.transkey.util.Logger2;

public class KeypadView extends KeyPadView {
    private static final String DEFAULT_TEXT = "";

    @Override
    protected void resetText(int keyPadType, StringBuffer keySequence, int columns, boolean shuffle, boolean keepText, int blanks) {
        // Cleared before delegating, so the parent reset starts without any earlier display text.
        displayText = "";
        super.resetText(keyPadType, keySequence, columns, shuffle, keepText, blanks);
    }

    @Override
    protected void loadKeyImages() {
        // getIdentifier returns 0 for a name it cannot find, so a missing drawable leaves that id
        // at 0 instead of throwing.
        keyImageId = resources.getIdentifier(StringTable.decode(""),StringTable.decode(""), packageName);
        keyPressedImageId = resources.getIdentifier(StringTable.decode(""),StringTable.decode(""), packageName);
        specialKeyImageId = resources.getIdentifier(StringTable.decode(""),StringTable.decode(""), packageName);
        specialKeyPressedImageId = resources.getIdentifier(StringTable.decode(""),StringTable.decode(""), packageName);
        backgroundImageId = resources.getIdentifier(StringTable.decode(""),StringTable.decode(""), packageName);
    }

    @Override
    public void createKeyboardLayout() {
        Logger2.log(logTag, StringTable.decode(""));
        // Forwards to the parent overload using the inherited layoutType field.
        super.createKeyboardLayout(layoutType);
    }

    public KeypadView(Context context, KeypadConfig config, boolean reArrange, StringBuffer keyText) {
        super(context, config, reArrange, keyText);
        Logger2.log(logTag, StringTable.decode(""));
    }
}
