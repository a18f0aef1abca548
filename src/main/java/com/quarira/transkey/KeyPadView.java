package com.quarira.transkey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * A keypad: rows of character keys from the key table of its type (with blank keys at random places,
 * so a key's position tells nothing), then the function keys. Keys go to the IKeypadActionListener.
 */
public abstract class KeyPadView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    /** Set to 2 while a keypad view lays out its keys. */
    public static int initState;
    public static int runMode;

    public int keyPadType;
    public int layoutType;
    public LinearLayout keyLayout;
    public KeyButton[] keyButtons = new KeyButton[0];
    public Point screenSize = new Point();
    public Point displaySize = screenSize;

    protected String displayText = "";
    protected String logTag = getClass().getSimpleName();
    protected Resources resources;
    protected String packageName;
    protected int keyImageId;
    protected int keyPressedImageId;
    protected int specialKeyImageId;
    protected int specialKeyPressedImageId;
    protected int backgroundImageId;

    protected final KeypadConfig config;
    private final boolean reArrange;
    private StringBuffer keyText;
    private IKeypadActionListener listener;

    public KeyPadView(Context context, KeypadConfig config, boolean reArrange, StringBuffer keyText) {
        super(context);
        this.config = config;
        this.reArrange = reArrange;
        this.keyText = keyText;
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
        this.keyPadType = config.currentKeypadType != 0 ? config.currentKeypadType : config.keypadType;
        DisplayMetrics metrics = resources.getDisplayMetrics();
        screenSize.set(metrics.widthPixels, metrics.heightPixels);
    }

    protected abstract void loadKeyImages();

    public abstract void createKeyboardLayout();

    static int[] keyTable(int keyPadType) {
        switch (keyPadType) {
            case 4: return TransKeyActivity.numberKeys;
            case 5: return TransKeyActivity.lowerKeys;
            case 6: return TransKeyActivity.upperKeys;
            case 7: return TransKeyActivity.altLowerKeys;
            case 8: return TransKeyActivity.altUpperKeys;
            case 9: return TransKeyActivity.specialKeys;
            default: return new int[0];
        }
    }

    /**
     * Sets the key text of the keypad: one character per key of the type's table and a blank (' ')
     * per blank key; taken from keySequence when given, else blanks go at random places when shuffled.
     */
    protected void resetText(int keyPadType, StringBuffer keySequence, int columns, boolean shuffle, boolean keepText,
            int blanks) {
        if (keySequence != null || (keepText && keyText != null)) {
            keyText = new StringBuffer(keySequence != null ? keySequence : keyText);
            return;
        }
        int[] table = keyTable(keyPadType);
        keyText = new StringBuffer();
        for (int word : table) {
            keyText.append((char) TransKeyCipher.DEC_WORD(word));
        }
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < blanks; i++) {
            keyText.insert(shuffle ? random.nextInt(keyText.length() + 1) : keyText.length(), ' ');
        }
        while (keyText.length() % columns != 0) {
            keyText.append(' ');
        }
    }

    public void createKeyboardLayout(int layoutType) {
        initState = 2;
        runMode = 2;
        loadKeyImages();
        int columns = keyPadType == 4 ? 4 : 11;
        resetText(keyPadType, null, columns, reArrange || KeyPadFactory.reArrange, true, keyPadType == 4 ? 2 : 3);
        removeAllViews();
        if (backgroundImageId != 0) {
            setBackgroundResource(backgroundImageId);
        }
        keyLayout = new LinearLayout(getContext());
        keyLayout.setOrientation(LinearLayout.VERTICAL);
        setContentDescription(displayText);
        List<KeyButton> keys = new ArrayList<>();
        int[] table = keyTable(keyPadType);
        int index = 0;
        LinearLayout row = null;
        for (int i = 0; i < keyText.length(); i++) {
            if (i % columns == 0) {
                row = addRow();
            }
            keys.add(addKey(row, keyText.charAt(i) == ' ' ? -9 : index++, i % columns, false));
        }
        row = addRow();
        if (keyPadType != 4) {
            keys.add(addKey(row, -6, 0, true));
            keys.add(addKey(row, keyPadType == 9 ? -3 : -2, 1, true));
            if (config.useLanguageToggle) {
                keys.add(addKey(row, -1, 2, true));
            }
            keys.add(addKey(row, -4, 3, true));
        }
        keys.add(addKey(row, -8, 4, true));
        keys.add(addKey(row, -10, 5, true));
        keys.add(addKey(row, -5, 10, true));
        keyButtons = keys.toArray(new KeyButton[0]);
        addView(keyLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initState = 0;
        runMode = 0;
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        keyLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private KeyButton addKey(LinearLayout row, int keyCode, int position, boolean special) {
        KeyButton key = new KeyButton(getContext(), keyCode);
        key.position = position;
        key.imageId = special ? specialKeyImageId : keyImageId;
        key.pressedImageId = special ? specialKeyPressedImageId : keyPressedImageId;
        if (key.imageId != 0) {
            key.setBackgroundResource(key.imageId);
        }
        key.setContentDescription(displayText);
        key.setOnClickListener(this);
        key.setOnTouchListener(this);
        row.addView(key, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return key;
    }

    public void setKeypadActionListener(IKeypadActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onKey((KeyButton) view);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        KeyButton key = (KeyButton) view;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (key.pressedImageId != 0) {
                key.setBackgroundResource(key.pressedImageId);
            }
            key.offsetX = key.getLeft();
            key.keyWidth = key.getWidth();
            if (listener != null && key.keyCode >= 0) {
                listener.onDrawPopup(key);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (key.imageId != 0) {
                key.setBackgroundResource(key.imageId);
            }
        }
        return false;
    }

    /** Places the blank keys again at random, when the factory says keys are shuffled. */
    public void reArrangeKey() {
        if (KeyPadFactory.reArrange) {
            keyText = null;
            createKeyboardLayout(layoutType);
        }
    }

    public float getScaleRate() {
        if (keyImageId == 0) {
            return 1.0f;
        }
        int columns = keyPadType == 4 ? 4 : 11;
        return screenSize.x / (float) (resources.getDrawable(keyImageId).getIntrinsicWidth() * columns);
    }

    private KeyButton findKey(int keyCode) {
        for (KeyButton key : keyButtons) {
            if (key.keyCode == keyCode) {
                return key;
            }
        }
        return null;
    }

    public KeyButton getCompleteKey() {
        return findKey(-5);
    }

    /** The space key. */
    public KeyButton getSpaceKey() {
        return findKey(-4);
    }

    public KeyButton getNumberKey(int index) {
        return findKey(index);
    }

    public void hideCompleteButton(boolean hide) {
        KeyButton key = getCompleteKey();
        if (key != null) {
            key.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void setKeyImage(KeyButton key, String imageName, String pressedImageName) {
        key.imageId = resources.getIdentifier(imageName, "drawable", packageName);
        key.pressedImageId = resources.getIdentifier(pressedImageName, "drawable", packageName);
        if (key.imageId != 0) {
            key.setBackgroundResource(key.imageId);
        }
    }
}
