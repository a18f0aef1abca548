/*
 * Runs a secure on-screen keypad inside a host Activity: keypad views come from KeyPadFactory,
 * presses arrive through onKey, and each accepted key becomes a 16-byte block that a
 * TransKeyCipher encrypts and appends to config.cipherData, while the keyboard layout shows only
 * images, blanks or empty placeholders. One of the init overloads must run before anything else,
 * because initWithIntent creates the cipher and the KeypadConfig that almost every method reads;
 * showKeypad then makes the keypad visible and chooses its type. The config carries both the
 * options and the live input state (cipherData, inputLength, dummyData), and these three move
 * together on every append, delete and clear. Done and cancel go through completeWith or
 * finishWith, which hide the keypad and give the listener an Intent filled by fillResult. Cursor
 * views share keyboardLayout with the key images, so most display steps remove the cursor first
 * and add it back last, keeping it the final child.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quarira.transkey.crypto.Pbkdf2Helper;
import com.quarira.transkey.crypto.StringTable;
import com.quarira.transkey.crypto2.HmacDispatcher;
import com.quarira.transkey.provider.RsaMessageBuilder;
import com.quarira.transkey.util.KeyboardLoader;
import com.quarira.transkey.util.Logger2;
import com.quarira.transkey.util.RandomByteSource;

import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

public class TransKeyCtrl implements View.OnClickListener, IKeypadActionListener {
    private static final String EMPTY = "";
    /**
     * Set to true in the static block, so the assertion check in setKeypadType never throws.
     */
    private static final boolean ASSERTIONS_DISABLED;
    /**
     * Resource name of the masked image; refreshIndicators, addCharKey in display mode 3,
     * restoreKeys and the cursor spacer in addCursorView all load it.
     */
    static String blankImageName;
    static String cursorImageName;
    /**
     * Five name prefixes; restoreKeys uses indexes 0 to 3 to build key image names for lowercase
     * letters, uppercase letters, digit-range indexes and the remaining keys.
     */
    static String[] namePrefixes;
    ITransKeyActionListenerEx actionListenerEx;
    private SoundPool soundPool;
    private Drawable specialKeyBackground;
    /**
     * Remembered so that showKeypad_changeOrientation can rebuild the same keypad type after a
     * rotation.
     */
    private int currentKeypadType;
    private Drawable keypadBackground;
    private FrameLayout keypadContainer;
    ITransKeyCallbackListener callbackListener;
    private int soundId;
    LinearLayout keyboardLayout;
    private float defaultTextSize;
    private HorizontalScrollView keyScrollView;
    private Drawable normalKeyBackground;
    /**
     * The keypad currently placed in keypadContainer; setKeypadType replaces it with a new view
     * unless it only reshuffles the existing one.
     */
    private KeypadView keypad;
    private TransKeyCipher cipher;
    private Drawable functionKeyBackground;
    ITransKeyActionListener actionListener;
    private LinearLayout.LayoutParams cursorLayoutParams;
    /**
     * Created in initWithIntent from the Intent extras; holds the options and also the running
     * input: cipherData (16 bytes per key), inputLength and dummyData (one character per key).
     */
    private KeypadConfig config;
    private ImageView naviImageView;
    EditText inputField;
    private final String tag = getClass().getSimpleName();
    /**
     * Built with the no-argument constructor, so it posts hideRunnable to the looper of the thread
     * that creates this object.
     */
    private Handler handler = new Handler();
    TransKeyHelper helper = new TransKeyHelper(this);
    private Runnable hideRunnable = new MaskRunnable(this);
    /**
     * Counter exposed through getCurrentIdx; it rises on an accepted key and on a clear, falls in
     * backSpace, and showKeypad(int, int) can set it directly.
     */
    private int currentIdx = 0;
    /**
     * Top of the window's visible frame, subtracted from screen coordinates so popups line up
     * inside keypadBox; updateBarHeights refreshes it before each popup.
     */
    private int statusBarTop = 0;
    private boolean flag = false;
    private String naviImagePrefix = "";
    private String lastImageName = "";
    /**
     * Set by the -1 key so the next setKeypadType shuffles the existing keypad instead of creating
     * a new one; setKeypadType clears it again.
     */
    private boolean keypadShouldReArrange = false;
    private Window window = null;
    private Toast toast = null;
    private RelativeLayout keypadBox = null;
    private ImageButton clearButton = null;
    /**
     * Shift lock for the oneTimeShift mode: false means the uppercase keypad returns to lowercase
     * after one character, true keeps it in uppercase.
     */
    private boolean shifted = false;
    /**
     * Copied from the keypad in setKeypadType and used to size key images, placeholders and the
     * cursor.
     */
    private float scaleRate = 0.0F;
    private boolean reArrange = true;
    private boolean useMaxLengthCallback = false;
    private boolean useMinLengthCallback = false;
    private boolean firstCursor = true;
    /**
     * Captured from scaleRate the first time a key or masked image is sized, then reused, so
     * images added later keep the first size even when the keypad scale changes.
     */
    private float baseScale = 0.0F;
    private boolean[] keyFlags = new boolean[5];
    /**
     * When non-zero, placeKeyButtons draws no popup on the number keypad (type 4).
     */
    private int heightOnKeypress = 0;
    private int cursorLayoutHeight = 0;
    private int actionBarHeight = 0;
    private final String keypadName;
    /**
     * Gates onKey and onDrawPopup; showing the keypad sets it to true and slideOut sets it to
     * false, so presses are ignored while the keypad leaves.
     */
    private boolean touchEnabled;
    Context context;
    private Resources resources;
    /**
     * Converts margins and text spacing from scaled units to pixels, for example a margin of 10 at
     * scaledDensity 2.0 becomes 20 px.
     */
    private float scaledDensity;

    static {
        ASSERTIONS_DISABLED = true;
        blankImageName = "";
        cursorImageName = "";
        // Five prefixes are built here, all with the same two decoders used throughout the class.
        namePrefixes = new String[]{StringCodec.decode(""), StringTable.decode(""),
                StringCodec.decode(""), StringTable.decode(""), StringCodec.decode("")};
    }

    /**
     * The context must be an Activity, because it is cast to get the Window here and to find views
     * and set window flags later; any other Context fails with ClassCastException.
     */
    public TransKeyCtrl(Context context) {
        this.keypadName = "";
        this.touchEnabled = false;
        this.context = context;
        this.resources = context.getResources();
        this.window = ((Activity) this.context).getWindow();
        this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Stores only the container and the popup box; the input field, keyboard layout, scroll view
     * and clear button stay unset with this overload.
     */
    public void init(Intent intent, FrameLayout keypadContainer, RelativeLayout keypadBox) {
        this.keypadContainer = keypadContainer;
        this.keypadBox = keypadBox;
        initWithIntent(intent);
        // The secure flag keeps the window contents out of screenshots and non-secure displays; it
        // can only be tested after initWithIntent, which is what creates config.
        if (this.config.useSecureFlag) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // WindowManager.LayoutParams.FLAG_SECURE
                ((Activity) this.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
            Logger2.info("", StringCodec.decode(""));
            return;
        }
        Logger2.info("", StringTable.decode(""));
    }

    /**
     * Looks each view up by id in the Activity's current content view, so setContentView must
     * already have run; the content descriptions are set before initWithIntent reads the Intent.
     */
    public void init(Intent intent, int keypadContainerId, int inputFieldId, int scrollViewId, int keyboardLayoutId,
            int clearButtonId, int keypadBoxId) {
        this.keypadContainer = (FrameLayout) ((Activity) this.context).findViewById(keypadContainerId);
        this.inputField = (EditText) ((Activity) this.context).findViewById(inputFieldId);
        this.keyboardLayout = (LinearLayout) ((Activity) this.context).findViewById(keyboardLayoutId);
        this.keyboardLayout.setContentDescription(StringTable.decode(""));
        this.keyScrollView = (HorizontalScrollView) ((Activity) this.context).findViewById(scrollViewId);
        this.keyScrollView.setContentDescription(StringCodec.decode(""));
        this.keypadBox = (RelativeLayout) ((Activity) this.context).findViewById(keypadBoxId);
        this.clearButton = (ImageButton) ((Activity) this.context).findViewById(clearButtonId);
        initWithIntent(intent);
        if (this.config.useSecureFlag) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // WindowManager.LayoutParams.FLAG_SECURE
                ((Activity) this.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
            Logger2.info("", StringTable.decode(""));
            return;
        }
        Logger2.info("", StringCodec.decode(""));
    }

    /**
     * Takes the views directly; the same secure-flag handling as the other overloads follows once
     * initWithIntent has built config.
     */
    public void init(Intent intent, FrameLayout keypadContainer, EditText inputField, HorizontalScrollView keyScrollView,
            LinearLayout keyboardLayout, ImageButton clearButton, RelativeLayout keypadBox) {
        this.keypadContainer = keypadContainer;
        this.inputField = inputField;
        this.keyboardLayout = keyboardLayout;
        keyboardLayout.setContentDescription(StringTable.decode(""));
        this.keyScrollView = keyScrollView;
        keyScrollView.setContentDescription(StringCodec.decode(""));
        this.keypadBox = keypadBox;
        this.clearButton = clearButton;
        initWithIntent(intent);
        if (this.config.useSecureFlag) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // WindowManager.LayoutParams.FLAG_SECURE
                ((Activity) this.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
            Logger2.info("", StringTable.decode(""));
            return;
        }
        Logger2.info("", StringCodec.decode(""));
    }

    /**
     * The navigation image view is stored before delegating, because the delegated overload never
     * sets it.
     */
    public void init(Intent intent, FrameLayout keypadContainer, EditText inputField, HorizontalScrollView keyScrollView,
            LinearLayout keyboardLayout, ImageButton clearButton, RelativeLayout keypadBox, ImageView naviImageView) {
        this.naviImageView = naviImageView;
        init(intent, keypadContainer, inputField, keyScrollView, keyboardLayout, clearButton, keypadBox);
    }

    /**
     * Static bridges that let other classes in the package reach the private cursor methods of a
     * given controller.
     */
    static void addCursorLater(TransKeyCtrl ctrl, LinearLayout layout, Context context) {
        ctrl.addCursorView(layout, context);
    }

    static boolean removeCursorFrom(TransKeyCtrl ctrl, LinearLayout layout) {
        return ctrl.removeCursorView(layout);
    }

    /**
     * Looks up the navigation image view first, then runs the id-based overload for the remaining
     * views.
     */
    public void init(Intent intent, int keypadContainerId, int inputFieldId, int scrollViewId, int keyboardLayoutId,
            int clearButtonId, int keypadBoxId, int naviImageViewId) {
        this.naviImageView = (ImageView) ((Activity) this.context).findViewById(naviImageViewId);
        init(intent, keypadContainerId, inputFieldId, scrollViewId, keyboardLayoutId, clearButtonId, keypadBoxId);
    }

    /**
     * Builds the cipher and config from the Intent and resets the display; init overloads call it
     * after their views are stored, and the steps must keep this order because clearAllData and
     * refreshHint read config.
     */
    private void initWithIntent(Intent intent) {
        setAllFlags(true);
        RelativeLayout keypadBox = this.keypadBox;
        byte[] derivedKey = null;
        if (keypadBox != null) {
            keypadBox.setBackground(null);
        }
        new StringBuffer();
        new Exception().getStackTrace();
        // keyMode 0 always gets a fresh random key; any other mode uses the password when one is
        // given, otherwise a key passed in the extras, and generates one only when that key is
        // missing too.
        int keyMode = intent.getIntExtra("", 0);
        String cipherOption = intent.getStringExtra("");
        String cipherName = cipherOption == null ? "" : cipherOption;
        this.cipher = new TransKeyCipher(cipherName);
        byte[] password = intent.getByteArrayExtra("");
        byte[] salt = intent.getByteArrayExtra("");
        int iterations = intent.getIntExtra("", 0);
        if (keyMode == 0) {
            this.cipher.generateSecureKey();
        } else if (password == null) {
            byte[] secureKey = intent.getByteArrayExtra("");
            if (secureKey != null) {
                this.cipher.setSecureKey(secureKey);
            } else {
                this.cipher.generateSecureKey();
            }
        } else {
            try {
                // A non-empty salt runs PBKDF2 with the given salt and iteration count; a missing
                // or empty salt uses generateKey(password), which fixes an empty salt and 1024
                // iterations.
                if (salt != null && salt.length != 0) {
                    derivedKey = generateKey(password, salt, iterations);
                } else {
                    derivedKey = generateKey(password);
                }
            } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                Logger2.log(StringCodec.decode(""), Arrays.toString(e.getStackTrace()));
            } catch (Exception e) {
                Logger2.log(StringTable.decode(""), Arrays.toString(e.getStackTrace()));
            }
            // When derivation throws, derivedKey stays null and the key passed in the extras is
            // used instead, even if that extra is absent.
            if (derivedKey != null) {
                this.cipher.setSecureKey(derivedKey);
            } else {
                byte[] secureKey = intent.getByteArrayExtra("");
                this.cipher.setSecureKey(secureKey);
            }
        }
        this.config = new KeypadConfig(intent.getExtras());
        this.useMaxLengthCallback = this.config.useMaxLengthCallback;
        this.useMinLengthCallback = this.config.useMinLengthCallback;
        // A non-positive maxLength becomes 16, and a negative minLength becomes 0, so later length
        // checks can compare the two directly.
        if (this.config.maxLength <= 0) {
            this.config.maxLength = 16;
        }
        if (this.config.minLength < 0) {
            this.config.minLength = 0;
        }
        // Display modes run from 0 to 4; any other value falls back to 0, where each typed key is
        // shown as its own image.
        if (this.config.displayMode != 0 && this.config.displayMode != 1 && this.config.displayMode != 2
                && this.config.displayMode != 3 && this.config.displayMode != 4) {
            this.config.displayMode = 0;
        }
        if (this.config.label == null) {
            this.config.label = "";
        }
        // Only 1 turns on the device hash in fillResult; every other value is stored as 0.
        this.config.deviceInfoMode = intent.getIntExtra("", 0);
        if (this.config.deviceInfoMode != 1) {
            this.config.deviceInfoMode = 0;
        }
        // Margins arrive in scaled units and are converted to pixels once here; calling
        // initWithIntent again builds a new config, so the values are not multiplied twice.
        this.config.topMargin = (int) (this.config.topMargin * this.scaledDensity);
        this.config.bottomMargin = (int) (this.config.bottomMargin * this.scaledDensity);
        this.config.sideMargin = (int) (this.config.sideMargin * this.scaledDensity);
        // The default is 40 percent, and values below 30 or above 100 become 30, not the default;
        // for example 20 and 120 both end up as 30.
        this.config.reducePercent = intent.getIntExtra("", 40);
        if (this.config.reducePercent < 30 || this.config.reducePercent > 100) {
            this.config.reducePercent = 30;
        }
        if (this.clearButton != null) {
            this.clearButton.setOnClickListener(this);
        }
        // With the clear button hidden, the scroll view gets 8 dp margins on both sides instead of
        // leaving room for the button.
        if (!this.config.showClearButton) {
            if (this.clearButton != null) {
                this.clearButton.setVisibility(View.GONE);
            }
            if (this.keyScrollView != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.keyScrollView.getLayoutParams();
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, this.context.getResources().getDisplayMetrics());
                layoutParams.setMargins(margin, 0, margin, 0);
            }
        }
        // Clears any previous display and data; it must follow the creation of config, which it
        // writes to.
        clearAllData();
        if (this.inputField != null) {
            // Captured before the optional resize, so key placeholders are sized from the field's
            // original text size, in pixels.
            this.defaultTextSize = this.inputField.getTextSize();
            if (this.config.inputTextSize > 0) {
                this.inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.config.inputTextSize);
            }
            this.inputField.setHintTextColor(-7829368);
            Editable text = this.inputField.getText();
            int length = text.length();
            // Empties the field so no visible text is left behind from earlier input.
            if (length > 0) {
                text.delete(0, length);
            }
        }
        int themeId = getWindowThemeId();
        // A fullscreen window theme sets fullScreen, which makes updateBarHeights skip the status
        // bar measurement and leave statusBarTop at its previous value.
        if (themeId == android.R.style.Theme_Black_NoTitleBar_Fullscreen || themeId == android.R.style.Theme_NoTitleBar_Fullscreen
                || themeId == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                || themeId == android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen
                || themeId == android.R.style.Theme_Light_NoTitleBar_Fullscreen) {
            this.config.fullScreen = true;
        }
        if (this.config.dummyData.length() > 0) {
            if (this.config.displayMode != 0 && this.config.displayMode != 2 && this.config.displayMode != 4
                    && this.config.displayMode != 3) {
                addPlaceholders();
            } else {
                restoreKeys();
            }
        }
        // Both start invisible; showKeypad makes them visible.
        if (this.keypad != null) {
            this.keypad.setVisibility(View.INVISIBLE);
        }
        if (this.keypadContainer != null) {
            this.keypadContainer.setVisibility(View.INVISIBLE);
        }
        // The sound pool is only created when sound is on; playClickSound checks the same option
        // before touching it.
        if (this.config.useSound) {
            initSoundPool(this.context);
        }
    }

    /**
     * Parses a string of hex pairs, for example "0aFF" gives {0x0A, (byte) 0xFF}; an odd length
     * reads past the last character and throws, and a non-hex character counts as -1 through
     * Character.digit.
     */
    public byte[] toByteArray(String str) {
        int length = str.length();
        byte[] bytes = new byte[(length / 2)];
        int i = 0;
        while (i < length) {
            bytes[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + Character.digit(str.charAt(i + 1), 16));
            i += 2;
        }
        return bytes;
    }

    @Override
    public void onKey(KeyButton keyButton) {
        if (isEnabled()) {
            // Returns before the click sound, so this code gives no feedback at all.
            if (keyButton.keyCode == -9) {
                return;
            }
            playClickSound();
            if (keyButton.keyCode == -8) {
                // The extended listener hears 1 for a delete; this path leaves currentIdx
                // unchanged, unlike backSpace.
                deleteLast();
                if (this.actionListenerEx != null) {
                    this.actionListenerEx.input(1);
                }
            } else if (keyButton.keyCode == -6) {
                toggleKeyPad();
            } else if (keyButton.keyCode == -5) {
                // With autoFinish the done key clears the input instead of completing, because
                // completion happens on its own once inputLength reaches maxLength below.
                if (this.config.autoFinish) {
                    if (this.naviImageView != null) {
                        this.naviImageView.setImageDrawable(null);
                    }
                    if (this.toast != null) {
                        this.toast.cancel();
                    }
                    this.handler.removeCallbacks(this.hideRunnable);
                    clearAllData();
                    resumeCursor();
                    refreshHint();
                    if (this.actionListenerEx != null) {
                        this.currentIdx++;
                        this.actionListenerEx.input(2);
                        return;
                    }
                    return;
                } else if (this.config.minLength > 0 && this.config.inputLength < this.config.minLength) {
                    if (this.useMinLengthCallback) {
                        if (this.callbackListener != null) {
                            this.callbackListener.minTextSizeCallback();
                            return;
                        }
                        return;
                    }
                    showMinLengthDialog();
                    return;
                } else {
                    if (this.config.useCursor) {
                        removeCursorView(this.keyboardLayout);
                    }
                    completeWith(null);
                    return;
                }
            } else if (keyButton.keyCode == -10) {
                // Cancel removes the cursor first, then hides the keypad and sends the listener a
                // cancel Intent.
                if (this.config.useCursor) {
                    removeCursorView(this.keyboardLayout);
                }
                finishWith(null);
                return;
            } else if (keyButton.keyCode == -1) {
                // Without the language toggle, the same type is passed back and the existing
                // keypad is shuffled; with it, types 5 and 6 switch to 7, 7 and 8 switch to 5, and
                // a new keypad is built.
                this.keypadShouldReArrange = true;
                if (!this.config.useLanguageToggle) {
                    setKeypadType(this.keypad.keyPadType);
                } else if (this.keypad.keyPadType == 5 || this.keypad.keyPadType == 6) {
                    setKeypadType(7);
                } else if (this.keypad.keyPadType == 7 || this.keypad.keyPadType == 8) {
                    setKeypadType(5);
                }
            } else if (keyButton.keyCode == -2) {
                if (!this.config.specialKeyDisabled) {
                    // The current type is remembered so the -3 key can return to it; pressing -2
                    // again on the special keypad does nothing.
                    if (this.keypad.keyPadType != 9) {
                        this.config.previousKeypadType = this.keypad.keyPadType;
                        setKeypadType(9);
                    }
                } else {
                    // When special keys are disabled, the dialog shows specialKeyMessage if it is
                    // non-empty, otherwise the default text; language 0 and 2 choose the button
                    // label.
                    String message = StringTable.decode("");
                    if (!(this.config.specialKeyMessage == null || this.config.specialKeyMessage.length() <= 0)) {
                        message = this.config.specialKeyMessage;
                    }
                    String confirmText = StringCodec.decode("");
                    if (this.config.language == 0) {
                        confirmText = StringCodec.decode("");
                    } else if (this.config.language == 2) {
                        confirmText = StringTable.decode("");
                    }
                    // A non-empty dialogTitle becomes the title with the message as body; without
                    // it the message itself is the title.
                    if (this.config.dialogTitle.length() > 0) {
                        new AlertDialog.Builder(this.context).setTitle(this.config.dialogTitle).setMessage(message).setPositiveButton(confirmText, new PositiveClickListener(this)).show();
                    } else {
                        new AlertDialog.Builder(this.context).setTitle(message).setPositiveButton(confirmText, new ErrorClickListener(this)).show();
                    }
                }
            } else if (keyButton.keyCode == -3) {
                // A previous type of 0 means none was recorded, so the lowercase keypad (type 5)
                // is used.
                if (this.config.previousKeypadType == 0) {
                    this.config.previousKeypadType = 5;
                }
                setKeypadType(this.config.previousKeypadType);
            } else if (this.config.spaceDisabled && keyButton.keyCode == -4) {
                return;
            } else {
                // appendKey also returns true for negative codes it does not store, so the
                // extended listener hears 0 and currentIdx rises for those presses too.
                if (appendKey(keyButton) && this.actionListenerEx != null) {
                    this.currentIdx++;
                    this.actionListenerEx.input(0);
                }
            }
            refreshHint();
            // Every key that falls through to here can finish the input: with autoFinish and
            // maxLength 6, the sixth accepted key completes at once.
            if (this.config.autoFinish && this.config.maxLength == this.config.inputLength) {
                if (this.config.useCursor) {
                    removeCursorView(this.keyboardLayout);
                }
                completeWith(null);
            }
        }
    }

    /**
     * Stores the caller's index before showing, so getCurrentIdx starts from it.
     */
    public void showKeypad(int keypadType, int index) {
        this.currentIdx = index;
        showKeypad(keypadType);
    }

    /**
     * Returns 0 when reflection fails, which matches none of the fullscreen themes checked in
     * initWithIntent.
     */
    private int getWindowThemeId() {
        try {
            // Context#getThemeResId is hidden, so it is read by reflection
            Method method = Context.class.getMethod(StringCodec.decode(""));
            method.setAccessible(true);
            return (Integer) method.invoke(this.context);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Gives the left edge of the visible window frame when the looked-up resource exists (non-zero
     * id) and 0 otherwise; placeKeyButtons subtracts it so popups line up when the visible area
     * does not start at the screen edge.
     */
    private int getLeftSoftBarSize() {
        Rect rect = new Rect();
        this.window.getDecorView().getWindowVisibleDisplayFrame(rect);

        if (this.context.getResources().getIdentifier(StringCodec.decode(""), StringTable.decode(""), StringCodec.decode("")) > 0) {
            return rect.left;
        }
        return 0;
    }

    /**
     * Needs config, so it only works after init; the new hint shows at once through refreshHint.
     */
    public void setOption(String hint, String maxLengthMessage) {
        this.config.hint = hint;
        this.config.maxLengthMessage = maxLengthMessage;
        refreshHint();
    }

    /**
     * Brings the hint, content description and clear button in line with inputLength: the hint
     * text shows only while nothing is typed, the description always carries the hint, and the
     * clear button is visible only when it is enabled and input exists.
     */
    private void refreshHint() {
        if (this.config.inputLength == 0) {
            if (this.inputField != null) {
                this.inputField.setHint(this.config.hint);
                this.inputField.setContentDescription(this.config.hint);
            }
            if (this.clearButton != null && this.config.clearButtonEnabled) {
                this.clearButton.setVisibility(View.INVISIBLE);
            } else if (this.clearButton != null && !this.config.clearButtonEnabled) {
                this.clearButton.setVisibility(View.INVISIBLE);
            }
        } else {
            if (this.inputField != null) {
                this.inputField.setHint("");
                this.inputField.setContentDescription(this.config.hint);
            }
            if (this.clearButton != null && this.config.clearButtonEnabled) {
                this.clearButton.setVisibility(View.VISIBLE);
            } else if (this.clearButton != null && !this.config.clearButtonEnabled) {
                this.clearButton.setVisibility(View.INVISIBLE);
            }
        }
        // updateClickable runs only while input is below maxLength; at exactly maxLength the
        // complete key keeps whatever state it had.
        if (this.config.maxLength > this.config.inputLength) {
            updateClickable();
        }
    }

    /**
     * Resets the shift lock and removes the cursor before ending, then asks KeyPadFactory to
     * reshuffle the next keypad it builds.
     */
    public void finishTransKey(boolean complete) {
        this.shifted = false;
        if (this.config.useCursor) {
            removeCursorView(this.keyboardLayout);
        }
        refreshHint();
        if (complete) {
            completeWith(null);
        } else {
            finishWith(null);
        }
        KeyPadFactory.setReArrange(this.context, true);
    }

    /**
     * Checks the keyboard resources, then builds or reshuffles the keypad of the given type and
     * places it as the only child of keypadContainer.
     */
    private void setKeypadType(int keypadType) {
        int checkResult = new KeyboardLoader(this.context, this.config.keyboardSet).verify();
        // A negative check result stops everything: the listener is cancelled with the code,
        // finishWith sends its own cancel Intent carrying the message, and a toast shows the code.
        if (checkResult < 0) {
            Intent intent = new Intent();
            intent.putExtra("", StringTable.decode("") + checkResult);
            this.actionListener.cancel(intent);
            finishWith(StringCodec.decode("") + checkResult);
            Toast.makeText(this.context, StringTable.decode("") + checkResult, 1).show();
            return;
        }
        // Touch is re-enabled because a finish in progress may have turned it off through
        // slideOut.
        setOnTouchEnable(true);
        this.currentKeypadType = keypadType;
        this.config.currentKeypadType = keypadType;
        loadDrawables();
        if (this.keypad != null) {
            this.keypad.setVisibility(View.INVISIBLE);
        }
        KeyPadFactory.setReArrange(this.context, this.reArrange);
        // A new keypad is built unless this call only reshuffles; the old view's resources are
        // recycled first, and the new one gets this object as its action listener.
        if (!this.keypadShouldReArrange || this.config.useLanguageToggle) {
            recycleView(this.keypad);
            this.keypad = KeyPadFactory.create(this.config.keypadStyle, this.context, this.config, this.keypadShouldReArrange, null);
            this.keypad.keyPadType = keypadType;
            this.keypad.setKeypadActionListener(this);
        } else if (this.keypad != null) {
            this.keypad.reArrangeKey();
        }
        if (!ASSERTIONS_DISABLED && this.keypad == null) {
            throw new AssertionError();
        }
        // Read after the keypad exists, because image sizes for the next keys depend on it.
        this.scaleRate = this.keypad.getScaleRate();
        // The container always holds just the current keypad, so removing earlier children
        // prevents two keypads being stacked.
        this.keypadContainer.removeAllViews();
        this.keypadContainer.addView(this.keypad);
        this.keypadShouldReArrange = false;
        this.keypad.setVisibility(View.VISIBLE);
        Logger2.log("", StringCodec.decode("") + keypadType + StringTable.decode("") + this.keypad);
    }

    /**
     * Order matters: popups are hidden, touch is enabled, a key is generated if none exists, the
     * container slides in, and previous input is cleared before the new keypad is built so the
     * hint and cursor reflect an empty field.
     */
    public void showKeypad(int keypadType) {
        removeKeyViews();
        setOnTouchEnable(true);
        this.currentKeypadType = keypadType;
        byte[] secureKey = this.cipher.getSecureKey();
        if (secureKey == null || secureKey.length == 0) {
            this.cipher.generateSecureKey();
        }
        slideIn(this.keypadContainer);
        if (this.keypadContainer != null) {
            this.keypadContainer.setVisibility(View.VISIBLE);
        }
        if (this.keypad != null) {
            this.keypad.setVisibility(View.VISIBLE);
        }
        clearAllData();
        setKeypadType(keypadType);
        refreshHint();
        resumeCursor();
    }

    /**
     * Unlike showKeypad this keeps the typed input and only rebuilds the keypad of the remembered
     * type; it does nothing when the keypad is not shown.
     */
    public void showKeypad_changeOrientation() {
        setAllFlags(true);
        if (isShown()) {
            byte[] secureKey = this.cipher.getSecureKey();
            if (secureKey == null || secureKey.length == 0) {
                this.cipher.generateSecureKey();
            }
            if (this.keypadContainer != null) {
                this.keypadContainer.setVisibility(View.VISIBLE);
            }
            setKeypadType(this.currentKeypadType);
            refreshHint();
        }
    }

    /**
     * Adds the cursor back at the end of the keyboard layout; callers use it after clearing,
     * because clearAllData removes the cursor along with the images.
     */
    public void resumeCursor() {
        if (this.config.useCursor) {
            addCursorView(this.keyboardLayout, this.context);
        }
    }

    /**
     * The container starts one full height below its place and moves up over 300 ms; no animation
     * runs when animations are off or the keypad is always visible.
     */
    private void slideIn(ViewGroup viewGroup) {
        if (this.config.useAnimation && !this.config.alwaysVisible) {
            Logger2.log(this.tag, StringCodec.decode(""));
            setOnTouchEnable(true);
            AnimationSet animationSet = new AnimationSet(true);
            Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation.setDuration(300);
            animationSet.addAnimation(translateAnimation);
            viewGroup.startAnimation(animationSet);
        }
    }

    @Deprecated
    public void FinishTransKey(boolean complete) {
        finishTransKey(complete);
    }

    /**
     * This listener receives the min and max length callbacks when the config enables them.
     */
    public void setTransKeyListenerCallback(ITransKeyCallbackListener iTransKeyCallbackListener) {
        this.callbackListener = iTransKeyCallbackListener;
    }

    /**
     * Ends input as a cancel: the popups are hidden, the keypad slides out and is hidden unless
     * alwaysVisible, and the listener still receives all result extras through fillResult.
     */
    private void finishWith(String message) {
        if (this.keypad != null) {
            Logger2.log("", StringTable.decode("") + this.keypad.keyPadType + StringCodec.decode("") + this.keypad);
        }
        removeKeyViews();
        slideOut(this.keypadContainer);
        if (!this.config.alwaysVisible) {
            this.keypadContainer.setVisibility(View.GONE);
        }
        if (this.naviImageView != null) {
            this.naviImageView.setImageDrawable(null);
        }
        if (!(this.clearButton == null || !this.config.clearButtonEnabled)) {
            this.clearButton.setVisibility(View.INVISIBLE);
        }
        if (this.actionListener != null) {
            Intent intent = new Intent();
            // Only a non-empty message adds the two extra entries, an int 0 and the message text.
            if (message != null && message.length() > 0) {
                intent.putExtra("", 0);
                intent.putExtra("", message);
            }
            fillResult(intent);
            this.actionListener.cancel(intent);
        }
    }

    /**
     * Replaces the key that encrypts the next blocks; blocks already stored stay encrypted under
     * the old key.
     */
    public void setSecureKey(byte[] secureKey) {
        this.cipher.setSecureKey(secureKey);
    }

    private int getHeightOnKeypress() {
        return this.heightOnKeypress;
    }

    /**
     * Returns 0 until a keypad with a key layout exists.
     */
    public int getCurrentKeypadHeight() {
        if (this.keypad == null || this.keypad.keyLayout == null) {
            return 0;
        }
        return this.keypad.keyLayout.getHeight();
    }

    /**
     * Touch is turned off even when no animation runs, so presses stop at once while the keypad
     * leaves.
     */
    private void slideOut(ViewGroup viewGroup) {
        Logger2.log(this.tag, StringTable.decode(""));
        setOnTouchEnable(false);
        if (this.config.useAnimation && !this.config.alwaysVisible) {
            AnimationSet animationSet = new AnimationSet(true);
            Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            translateAnimation.setDuration(300);
            animationSet.addAnimation(translateAnimation);
            viewGroup.startAnimation(animationSet);
        }
    }

    /**
     * Takes the cursor out of the layout; resumeCursor puts it back.
     */
    public void pauseCursor() {
        if (this.config.useCursor) {
            removeCursorView(this.keyboardLayout);
        }
    }

    @Deprecated
    public void BackSpace() {
        backSpace();
    }

    public void setTransKeyListenerEx(ITransKeyActionListenerEx iTransKeyActionListenerEx) {
        this.actionListenerEx = iTransKeyActionListenerEx;
    }

    public byte[] getSecureKey() {
        return this.cipher.getSecureKey();
    }

    public void setTransKeyListener(ITransKeyActionListener iTransKeyActionListener) {
        this.actionListener = iTransKeyActionListener;
    }

    /**
     * Ends input as done; with keepKeypadOnDone the keypad, navigation image and clear button stay
     * as they are and only the listener is told.
     */
    private void completeWith(String message) {
        if (this.keypad != null) {
            Logger2.log("", StringCodec.decode("") + this.keypad.keyPadType + StringTable.decode("") + this.keypad);
        }
        if (!this.config.keepKeypadOnDone) {
            slideOut(this.keypadContainer);
            if (!this.config.alwaysVisible) {
                this.keypadContainer.setVisibility(View.GONE);
            }
            if (this.naviImageView != null) {
                this.naviImageView.setImageDrawable(null);
            }
            if (!(this.clearButton == null || !this.config.clearButtonEnabled)) {
                this.clearButton.setVisibility(View.INVISIBLE);
            }
        }
        if (this.actionListener != null) {
            Intent intent = new Intent();
            if (message != null && message.length() > 0) {
                intent.putExtra("", 0);
                intent.putExtra("", message);
            }
            fillResult(intent);
            this.actionListener.done(intent);
        }
    }

    /**
     * Scrolls the key row to its right end so the newest key stays in view.
     */
    final void scrollToEnd() {
        this.keyScrollView.fullScroll(View.FOCUS_RIGHT);
    }

    private boolean appendKey(KeyButton keyButton) throws NullPointerException {
        Logger2.log(this.tag, StringTable.decode(""));
        // Only codes of zero or more and the space key (-4) become input; every other code skips
        // to returning true.
        if (keyButton.keyCode >= 0 || keyButton.keyCode == -4) {
            // At maxLength nothing is stored; a missing or empty message just returns false,
            // otherwise a toast or the max callback reports it, and popups are hidden.
            if (this.config.maxLength <= this.config.inputLength) {
                if (this.config.maxLengthMessage == null) {
                    return false;
                }
                if (this.config.maxLengthMessage.length() == 0) {
                    return false;
                }
                if (!this.useMaxLengthCallback) {
                    if (this.toast != null) {
                        this.toast.setText(this.config.maxLengthMessage);
                    } else {
                        this.toast = Toast.makeText(this.context, this.config.maxLengthMessage, Toast.LENGTH_LONG);
                    }
                    // The offset is a tenth of the display width, for example -108 on a
                    // 1080-pixel-wide display.
                    int yOffset = 0 - this.keypad.displaySize.x / 10;
                    this.toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, yOffset);
                    this.toast.show();
                } else {
                    if (this.callbackListener != null) {
                        this.callbackListener.maxTextSizeCallback();
                    }
                }
                removeKeyViews();
                return false;
            }
            // block layout: keypad type, key code, then 14 padding bytes
            byte[] block = new byte[16];
            // Both values are stored plus one so a zero byte never stands for a real key;
            // restoreKeys subtracts the one again, and padding blocks in fillResult use 0 and 0.
            // For example keypad type 4 with code 3 gives bytes 5 and 4.
            block[0] = (byte) (this.keypad.keyPadType + 1);
            block[1] = (byte) (keyButton.keyCode + 1);
            // Without random padding the last 14 bytes stay zero.
            if (this.config.useRandomPadding) {
                RandomByteSource randomSource = RandomByteSource.getInstance();
                byte[] padding = new byte[14];
                randomSource.nextBytes(padding);
                System.arraycopy(padding, 0, block, 2, 14);
            }
            // Space is always written as 6 and 37, whatever keypad is showing, so restoreKeys
            // reads it back as keypad type 5 with index 36.
            if (keyButton.keyCode == -4) {
                block[0] = 6;
                block[1] = 37;
            }
            try {
                byte[] encrypted = this.cipher.encryptData(block, 16);
                // The stored ciphertext grows by one 16-byte block per key: with two keys stored,
                // the new array is 48 bytes, the old 32 copied first and the new block after them.
                if (this.config.inputLength > 0) {
                    byte[] combined = new byte[(this.config.inputLength + 1) * 16];
                    System.arraycopy(this.config.cipherData, 0, combined, 0, this.config.cipherData.length);
                    System.arraycopy(encrypted, 0, combined, this.config.cipherData.length, encrypted.length);
                    this.config.cipherData = combined;
                } else {
                    this.config.cipherData = encrypted;
                }
                this.config.inputLength++;
            } catch (Exception e) {
                completeWith(e.getMessage());
                Logger2.log(StringCodec.decode(""), Arrays.toString(e.getStackTrace()));
                return false;
            }
            // One random character is added per stored key, so dummyData's length tracks
            // inputLength; the real key never reaches this string.
            char dummyChar = randomDummyChar(keyButton.keyCode);
            this.config.dummyData = this.config.dummyData + dummyChar;
            // Display mode 1 shows an empty text view per key; the other modes show images through
            // addCharKey.
            if (this.config.displayMode != 0 && this.config.displayMode != 2 && this.config.displayMode != 4
                    && this.config.displayMode != 3) {
                addKeyButton(keyButton);
            } else {
                addCharKey(keyButton);
            }
            // With one-time shift and no lock, one character on an uppercase keypad (6 or 8)
            // returns to the matching lowercase keypad (5 or 7).
            if (this.config.oneTimeShift && !this.shifted) {
                if (this.keypad.keyPadType == 6) {
                    setKeypadType(5);
                } else if (this.keypad.keyPadType == 8) {
                    setKeypadType(7);
                }
            }
        }
        return true;
    }

    /**
     * Adds an empty text view for one key in display mode 1, between removing and re-adding the
     * cursor so the cursor stays the last child.
     */
    private void addKeyButton(KeyButton keyButton) {
        if (this.config.useCursor) {
            removeCursorView(this.keyboardLayout);
        }
        TextView keyTextView = new KeyTextView(this, this.context);
        keyTextView.setText("");
        keyTextView.setTextColor(-16777216);
        float textSize = this.defaultTextSize;
        if (this.config.reducePercent > 0) {
            // The size scales the field's text size by the reduction and keypad scale, then by
            // 0.75: 40 with reducePercent 40 and scaleRate 1.0 gives 40 × 60 / 100 × 0.75 = 18.
            keyTextView.setTextSize((float) (textSize * (100 - this.config.reducePercent) / 100.0F * this.scaleRate * 0.75));
        } else {
            keyTextView.setTextSize(textSize);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = (int) (this.scaledDensity * 3.0f);
        layoutParams.gravity = Gravity.CENTER;
        keyTextView.setLayoutParams(layoutParams);
        this.keyboardLayout.addView(keyTextView);
        Drawable drawable = this.context.getResources().getDrawable(this.context.getResources().getIdentifier("", StringTable.decode(""), this.context.getPackageName()));
        if (this.naviImageView != null) {
            this.naviImageView.setImageDrawable(drawable);
            this.naviImageView.setFocusable(false);
        }
        if (this.config.useCursor) {
            addCursorView(this.keyboardLayout, this.context);
        }
        removeKeyViews();
        // maskImmediately leaves nothing to schedule; otherwise each new key restarts the delay of
        // maskDelay seconds before hideRunnable runs.
        if (this.config.maskImmediately) {
            return;
        }
        if (this.config.displayMode != 4) {
            this.handler.removeCallbacks(this.hideRunnable);
            this.handler.postDelayed(this.hideRunnable, this.config.maskDelay * 1000);
            return;
        }
        this.handler.removeCallbacks(this.hideRunnable);
    }

    /**
     * A null or empty prefix means the navigation image uses the plain key image name; otherwise
     * the prefix and a fixed separator go in front of it.
     */
    public void setCustomNaviImagePrefix(String prefix) {
        if (prefix == null || prefix.length() == 0) {
            this.naviImagePrefix = "";
        } else {
            this.naviImagePrefix = prefix + StringCodec.decode("");
        }
    }

    // Replaces the last shown key image with the masked image
    final void refreshIndicators() {
        // Only display modes 2, 3 and 4 mask; in every mode the popups are hidden at the end.
        if (this.config.displayMode == 2 || this.config.displayMode == 3 || this.config.displayMode == 4) {
            boolean removed = false;
            int childCount = 0;
            if (this.config.useCursor) {
                // The cursor is taken out first so the last child is the key image to replace; it
                // is added back only when it had been there.
                removed = removeCursorView(this.keyboardLayout);
            }
            if (this.keyboardLayout != null) {
                childCount = this.keyboardLayout.getChildCount();
            }
            if (childCount > 0) {
                // Converts the count into the index of the last child.
                childCount--;
                this.keyboardLayout.removeViewAt(childCount);
                Drawable drawable = this.context.getResources().getDrawable(this.context.getResources().getIdentifier(blankImageName, StringCodec.decode(""), this.context.getPackageName()));
                ImageView indicatorImageView = new IndicatorImageView(this, this.context);
                // The first scale seen is kept, so masked images match those already shown even
                // after the keypad changes size.
                if (this.baseScale == 0.0f) {
                    this.baseScale = this.scaleRate;
                }
                if (this.config.reducePercent > 0) {
                    // Example: a 100 × 100 drawable with reducePercent 40 and baseScale 2.0
                    // becomes 120 × 120; in an 80-pixel-high field the ratio 80 × 0.75 / 120 = 0.5
                    // shrinks it to 60 × 60.
                    int width = (int) (drawable.getIntrinsicWidth() * (100 - this.config.reducePercent) / 100.0F * this.baseScale);
                    int height = (int) (drawable.getIntrinsicHeight() * (100 - this.config.reducePercent) / 100.0F * this.baseScale);
                    float fieldHeight = this.inputField.getHeight();
                    float imageHeight = height;
                    if (imageHeight > fieldHeight) {
                        float ratio = (float) (fieldHeight * 0.75 / height);
                        width = (int) (width * ratio);
                        height = (int) (ratio * imageHeight);
                    }
                    indicatorImageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                }
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = 7;
                    indicatorImageView.setLayoutParams(layoutParams);
                }
                indicatorImageView.setImageDrawable(drawable);
                // Mode 4 puts the mask back at the same index; the other modes append it.
                if (this.config.displayMode == 4) {
                    this.keyboardLayout.addView(indicatorImageView, childCount);
                } else {
                    this.keyboardLayout.addView(indicatorImageView);
                }
                if (this.config.useCursor && removed) {
                    addCursorView(this.keyboardLayout, this.context);
                }
            }
        }
        removeKeyViews();
    }

    /**
     * Shows one key as an image: the previous key is masked first, so at most the newest key shows
     * its real image in the masking modes, and mode 3 shows the blank image from the start.
     */
    private void addCharKey(KeyButton keyButton) {
        refreshIndicators();
        // The name is kept in lastImageName so the navigation image and onDrawPopup can use it.
        this.lastImageName = ITranskeyCommon.describeKey(this.keypad.keyPadType, keyButton.keyCode);
        Drawable drawable = this.context.getResources().getDrawable(this.context.getResources().getIdentifier(this.lastImageName, StringTable.decode(""), this.context.getPackageName()));
        if (this.config.displayMode == 3) {
            drawable = this.context.getResources().getDrawable(this.context.getResources().getIdentifier(blankImageName, StringCodec.decode(""), this.context.getPackageName()));
        }
        if (this.config.useCursor) {
            removeCursorView(this.keyboardLayout);
        }
        ImageView charKeyImageView = new CharKeyImageView(this, this.context);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 7;
            charKeyImageView.setLayoutParams(layoutParams);
        }
        // Sizing needs the input field's height, so it only happens with a field and a positive
        // reduction; the same 75 percent cap as refreshIndicators applies.
        if (!(this.inputField == null || this.config.reducePercent <= 0)) {
            if (this.baseScale == 0.0f) {
                this.baseScale = this.scaleRate;
            }
            int width = (int) (drawable.getIntrinsicWidth() * (100 - this.config.reducePercent) / 100.0F * this.baseScale);
            int height = (int) (drawable.getIntrinsicHeight() * (100 - this.config.reducePercent) / 100.0F * this.baseScale);
            float fieldHeight = this.inputField.getHeight();
            float imageHeight = height;
            if (imageHeight > fieldHeight) {
                float ratio = (float) (fieldHeight * 0.75 / height);
                width = (int) (width * ratio);
                height = (int) (ratio * imageHeight);
            }
            charKeyImageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }
        charKeyImageView.setImageDrawable(drawable);
        if (this.keyboardLayout != null) {
            this.keyboardLayout.addView(charKeyImageView);
        }
        if (this.naviImageView != null) {
            Drawable naviDrawable = this.context.getResources().getDrawable(this.context.getResources().getIdentifier(this.naviImagePrefix + this.lastImageName, StringTable.decode(""), this.context.getPackageName()));
            this.naviImageView.setImageDrawable(naviDrawable);
            this.naviImageView.setFocusable(false);
        }
        // maskImmediately masks the new image at once; otherwise mode 4 only cancels any pending
        // mask and other modes restart the maskDelay timer.
        if (this.config.maskImmediately) {
            refreshIndicators();
        } else if (this.config.displayMode != 4) {
            this.handler.removeCallbacks(this.hideRunnable);
            this.handler.postDelayed(this.hideRunnable, this.config.maskDelay * 1000);
        } else {
            this.handler.removeCallbacks(this.hideRunnable);
        }
        if (this.config.useCursor) {
            addCursorView(this.keyboardLayout, this.context);
        }
    }

    // Rebuilds the key images from the stored encrypted input
    private void restoreKeys() {
        // One 16-byte buffer is reused for every block, since each block is decrypted and read
        // before the next copy.
        byte[] block = new byte[16];
        if (this.config.inputLength > 0) {
            for (int i = 0; i < this.config.inputLength; i++) {
                Drawable drawable;
                // Only the last block is decrypted in display modes 1 to 4; the earlier ones are
                // shown as blank images, and mode 0 decrypts every block.
                if (this.config.displayMode != 2 && this.config.displayMode != 3 && this.config.displayMode != 4
                        && this.config.displayMode != 1 || i == this.config.inputLength - 1) {
                    System.arraycopy(this.config.cipherData, i * 16, block, 0, 16);
                    byte[] decryptData = this.cipher.decryptData(block, 16);
                    // Undoes the plus-one from appendKey; the type picks a key table, where types
                    // outside 4 to 9 give code 0.
                    int keypadType = decryptData[0] - 1;
                    int keyIndex = decryptData[1] - 1;
                    int keyCode;
                    switch (keypadType) {
                        case 4:
                            keyCode = TransKeyActivity.numberKeys[keyIndex];
                            break;
                        case 5:
                            keyCode = TransKeyActivity.lowerKeys[keyIndex];
                            break;
                        case 6:
                            keyCode = TransKeyActivity.upperKeys[keyIndex];
                            break;
                        case 7:
                            keyCode = TransKeyActivity.altLowerKeys[keyIndex];
                            break;
                        case 8:
                            keyCode = TransKeyActivity.altUpperKeys[keyIndex];
                            break;
                        case 9:
                            keyCode = TransKeyActivity.specialKeys[keyIndex];
                            break;
                        default:
                            keyCode = 0;
                            break;
                    }
                    // The decoded character chooses the image: a lowercase letter uses its offset
                    // from 'a', so 'c' gives prefix 0 plus 2; uppercase works the same from 'A';
                    // digits and indexes 10 to 20 use prefix 2 with the index.
                    int decoded = (char) TransKeyCipher.DEC_WORD(keyCode);
                    String imageName;
                    if (Character.isLowerCase((char) decoded)) {
                        decoded -= 97;
                        imageName = namePrefixes[0] + decoded;
                    } else if (Character.isUpperCase((char) decoded)) {
                        decoded -= 65;
                        imageName = namePrefixes[1] + decoded;
                    } else if (Character.isDigit((char) decoded)) {
                        imageName = namePrefixes[2] + keyIndex;
                    } else if (Character.isWhitespace((char) decoded)) {
                        imageName = StringTable.decode("");
                    } else if (keyIndex >= 10 && keyIndex < 21) {
                        imageName = namePrefixes[2] + keyIndex;
                    } else {
                        // Other keys use prefix 3; indexes of 21 or more are reduced by 11 first,
                        // so index 25 becomes 14.
                        if (keyIndex >= 21) {
                            keyIndex -= 11;
                        }
                        imageName = namePrefixes[3] + keyIndex;
                    }
                    this.lastImageName = imageName;
                    drawable = this.context.getResources().getDrawable(this.context.getResources().getIdentifier(imageName, StringCodec.decode(""), this.context.getPackageName()));
                } else {
                    drawable = this.context.getResources().getDrawable(this.context.getResources().getIdentifier(blankImageName, StringCodec.decode(""), this.context.getPackageName()));
                }
                ImageView keyImageView = new KeyImageView(this, this.context);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = 7;
                    keyImageView.setLayoutParams(layoutParams);
                }
                // These images use the current scaleRate rather than baseScale and have no cap
                // from the field's height.
                if (this.config.reducePercent > 0) {
                    int width = (int) (drawable.getIntrinsicWidth() * (100 - this.config.reducePercent) / 100.0F * this.scaleRate);
                    int height = (int) (drawable.getIntrinsicHeight() * (100 - this.config.reducePercent) / 100.0F * this.scaleRate);
                    keyImageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                }
                keyImageView.setImageDrawable(drawable);
                this.keyboardLayout.addView(keyImageView);
                if (this.naviImageView != null) {
                    String message = StringTable.decode("") + this.naviImagePrefix + "" + StringCodec.decode("") + this.context.getPackageName();
                    Logger2.log(StringTable.decode(""), message);
                    Drawable naviDrawable = this.context.getResources().getDrawable(this.context.getResources().getIdentifier(this.naviImagePrefix + this.lastImageName, StringCodec.decode(""), this.context.getPackageName()));
                    this.naviImageView.setImageDrawable(naviDrawable);
                    this.naviImageView.setFocusable(false);
                }
            }
        }
    }

    // Random printable ASCII character standing in for the typed key
    private char randomDummyChar(int keyCode) {
        return (char) (RandomByteSource.getInstance().nextInt(93) + 33);
    }

    /**
     * Rebuilds one empty text view per dummy character in display mode 1, sized as in
     * addKeyButton, then adds the cursor once after all of them.
     */
    private void addPlaceholders() {
        if (this.config.dummyData.length() > 0) {
            for (int i = 0; i < this.config.dummyData.length(); i++) {
                TextView placeholderTextView = new PlaceholderTextView(this, this.context);
                placeholderTextView.setText("");
                placeholderTextView.setTextColor(-16777216);
                float textSize = this.defaultTextSize;
                if (this.config.reducePercent > 0) {
                    placeholderTextView.setTextSize((float) (textSize * (100 - this.config.reducePercent) / 100.0F * this.scaleRate * 0.75));
                } else {
                    placeholderTextView.setTextSize(textSize);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = (int) (this.scaledDensity * 3.0f);
                layoutParams.gravity = Gravity.CENTER;
                placeholderTextView.setLayoutParams(layoutParams);
                this.keyboardLayout.addView(placeholderTextView);
                Drawable drawable = this.context.getResources().getDrawable(this.context.getResources().getIdentifier("", StringCodec.decode(""), this.context.getPackageName()));
                if (this.naviImageView != null) {
                    this.naviImageView.setImageDrawable(drawable);
                    this.naviImageView.setFocusable(false);
                }
            }
            if (this.config.useCursor) {
                addCursorView(this.keyboardLayout, this.context);
            }
        }
    }

    /**
     * Adds a 2-pixel-wide cursor to the end of the layout, plus an invisible spacer when no cursor
     * image is used; needs the input field's measured height to size it.
     */
    private void addCursorView(LinearLayout layout, Context layoutContext) {
        EditText inputField = this.inputField;
        if (inputField == null) {
            return;
        }
        float fieldHeight = inputField.getHeight();
        // A height of 0 means the field has not been laid out; CursorRetryThread is started and
        // nothing is added on this call.
        if (fieldHeight == 0.0F) {
            // the field is not laid out yet, retry later
            new CursorRetryThread(this).start();
            return;
        }
        CursorView cursorView = new CursorView(layoutContext);
        ImageView view = new ImageView(layoutContext);
        // Image cursors build their layout params only the first time and reuse them after that; a
        // plain cursor always gets fresh 2-pixel params.
        if (this.firstCursor && this.config.useCursorImage) {
            this.cursorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        } else if (!this.config.useCursorImage) {
            this.cursorLayoutParams = new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        cursorView.setLayoutParams(this.cursorLayoutParams);
        if (this.config.useCursorImage) {
            cursorView.useImage = true;
            int identifier = layoutContext.getResources().getIdentifier(cursorImageName, StringTable.decode(""), layoutContext.getPackageName());
            Drawable drawable = layoutContext.getResources().getDrawable(identifier);
            cursorView.setBackgroundDrawable(drawable);
            if (this.config.reducePercent > 0) {
                // Example: an intrinsic height of 100 with reducePercent 40 and scaleRate 1.0
                // gives 60; in a 70-pixel field 60 exceeds 50, so it becomes 70 × 0.65 / 60 × 60 =
                // 45.
                int cursorHeight = (int) (drawable.getIntrinsicHeight() * (100 - this.config.reducePercent) / 100.0F * this.scaleRate);
                float scaledHeight = cursorHeight;
                if (scaledHeight > fieldHeight - 20.0F) {
                    double height = fieldHeight;
                    if (height != 0.0) {
                        cursorHeight = (int) ((float) (height * 0.65 / cursorHeight) * scaledHeight);
                    }
                }
                // A computed height of 0 falls back to the layout's current height.
                this.cursorLayoutHeight = layout.getHeight();
                LinearLayout.LayoutParams params = cursorHeight != 0 ? new LinearLayout.LayoutParams(2, cursorHeight)
                        : new LinearLayout.LayoutParams(2, this.cursorLayoutHeight);
                params.gravity = Gravity.CENTER;
                cursorView.setLayoutParams(params);
            }
        } else {
            cursorView.useImage = false;
            int identifier = this.context.getResources().getIdentifier(blankImageName, StringCodec.decode(""), this.context.getPackageName());
            Drawable drawable = this.context.getResources().getDrawable(identifier);
            view.setImageDrawable(drawable);
            if (this.config.reducePercent > 0) {
                int cursorHeight = (int) (drawable.getIntrinsicHeight() * (100 - this.config.reducePercent) / 100.0F * this.scaleRate);
                float scaledHeight = cursorHeight;
                if (scaledHeight > fieldHeight - 20.0F) {
                    double height = fieldHeight;
                    if (height != 0.0) {
                        cursorHeight = (int) ((float) (height * 0.65 / cursorHeight) * scaledHeight);
                    }
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2, cursorHeight);
                params.gravity = Gravity.CENTER;
                cursorView.setLayoutParams(params);
                view.setLayoutParams(params);
            }
            // The spacer is invisible but keeps the same height as the cursor; removeCursorView
            // removes it together with the cursor.
            view.setVisibility(View.INVISIBLE);
        }
        layout.addView(cursorView);
        if (!this.config.useCursorImage) {
            layout.addView(view);
        }
        this.firstCursor = false;
    }

    /**
     * Removes the first CursorView and the child right after it, which addCursorView places as the
     * spacer, and clears that child's image; returns true only when a cursor was found.
     */
    private boolean removeCursorView(LinearLayout layout) {
        if (layout == null) {
            return false;
        }
        int childCount = layout.getChildCount();
        int i = 0;
        while (i < childCount) {
            View child = layout.getChildAt(i);
            i++;
            View nextChild = layout.getChildAt(i);
            if (child instanceof CursorView) {
                layout.removeView(child);
                Logger2.log(StringCodec.decode(""), StringTable.decode(""));
                if (nextChild != null) {
                    layout.removeView(nextChild);
                    ((ImageView) nextChild).setImageDrawable(null);
                    Logger2.log(StringCodec.decode(""), StringTable.decode(""));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the last image or placeholder and the last stored key; the cursor is taken out first
     * so the removed child is a key view, then it is added back and the row scrolls to its end.
     */
    private void deleteLast() {
        if (this.config.displayMode != 0 && this.config.displayMode != 2 && this.config.displayMode != 3) {
            this.handler.removeCallbacks(this.hideRunnable);
            if (this.config.useCursor) {
                removeCursorView(this.keyboardLayout);
            }
            int childCount = this.keyboardLayout.getChildCount();
            if (childCount > 0) {
                this.keyboardLayout.removeViewAt(childCount - 1);
                if (this.config.useCursor) {
                    addCursorView(this.keyboardLayout, this.context);
                }
                scrollToEnd();
            } else if (childCount == 0 && this.config.useCursor) {
                addCursorView(this.keyboardLayout, this.context);
            }
            System.gc();
        } else {
            this.handler.removeCallbacks(this.hideRunnable);
            if (this.config.useCursor) {
                removeCursorView(this.keyboardLayout);
            }
            int childCount = this.keyboardLayout != null ? this.keyboardLayout.getChildCount() : 0;
            if (childCount > 0) {
                this.keyboardLayout.removeViewAt(childCount - 1);
                if (this.config.useCursor) {
                    addCursorView(this.keyboardLayout, this.context);
                }
                scrollToEnd();
            } else if (childCount == 0 && this.config.useCursor) {
                addCursorView(this.keyboardLayout, this.context);
            }
        }
        // Data changes only when input exists: the last 16-byte block is dropped, so three stored
        // keys shrink from 48 to 32 bytes, and a single key resets cipherData to null.
        if (this.config.dummyData.length() > 0) {
            try {
                if (this.config.inputLength > 1) {
                    byte[] shortened = new byte[((this.config.inputLength - 1) * 16)];
                    System.arraycopy(this.config.cipherData, 0, shortened, 0, (this.config.inputLength - 1) * 16);
                    this.config.cipherData = shortened;
                    this.config.inputLength--;
                } else {
                    this.config.cipherData = null;
                    this.config.inputLength = 0;
                }
            } catch (Exception e) {
                completeWith(e.getMessage());
                Logger2.log(StringCodec.decode(""), Arrays.toString(e.getStackTrace()));
                return;
            }
            // The last dummy character goes with the block, keeping dummyData's length equal to
            // inputLength.
            this.config.dummyData = this.config.dummyData.substring(0, this.config.dummyData.length() - 1);
        }
        if (this.naviImageView != null) {
            this.naviImageView.setImageDrawable(null);
        }
    }

    /**
     * Recycles the view tree through RecycleUtils, then asks the runtime for a garbage collection.
     */
    private void recycleView(View view) {
        RecycleUtils.recursiveRecycle(view);
        System.gc();
    }

    /**
     * The complete key stays clickable on the number keypad or while input is below maxLength; on
     * other keypads it is disabled once input reaches maxLength.
     */
    private void updateClickable() {
        if (!(this.keypad == null || this.config == null)) {
            if (this.keypad.keyPadType == 4 || this.config.maxLength != this.config.inputLength) {
                KeyButton completeKey = this.keypad.getCompleteKey();
                if (completeKey != null) {
                    completeKey.setClickable(true);
                }
            } else {
                KeyButton completeKey = this.keypad.getCompleteKey();
                if (completeKey != null) {
                    completeKey.setClickable(false);
                }
            }
        }
    }

    private void setAllFlags(boolean value) {
        for (int i = 0; i < 5; i++) {
            this.keyFlags[i] = value;
        }
    }

    /**
     * Types 5 and 7 switch to their uppercase keypads 6 and 8; other types are ignored.
     */
    private void toggleKeyPad() {
        switch (this.keypad.keyPadType) {
            case 5:
                setKeypadType(6);
                return;
            case 6:
                // Without one-time shift, shift on the uppercase keypad returns to lowercase; with
                // it, the first press locks uppercase and the second unlocks and returns to
                // lowercase.
                if (!this.config.oneTimeShift) {
                    setKeypadType(5);
                    return;
                } else if (!this.shifted) {
                    this.shifted = true;
                    this.config.shiftOn = true;
                    setKeypadType(6);
                    return;
                } else {
                    this.shifted = false;
                    this.config.shiftOn = false;
                    setKeypadType(5);
                    return;
                }
            case 7:
                setKeypadType(8);
                return;
            case 8:
                if (this.config.oneTimeShift) {
                    if (!this.shifted) {
                        this.shifted = true;
                        this.config.shiftOn = true;
                        setKeypadType(8);
                        return;
                    }
                    this.shifted = false;
                    this.config.shiftOn = false;
                    setKeypadType(7);
                    return;
                } else if (!this.config.oneTimeShift) {
                    setKeypadType(7);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Hides the popup views instead of removing them, so placeKeyButtons can find them by tag and
     * reuse them; keypadBox must be set.
     */
    private void removeKeyViews() {
        int childCount = this.keypadBox.getChildCount();
        Logger2.log(this.tag, StringTable.decode("") + childCount);
        for (int i = 0; i < childCount; i++) {
            this.keypadBox.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * Plays only in normal ringer mode and only when a sound was loaded, since soundId stays 0
     * otherwise.
     */
    private void playClickSound() {
        if (this.config.useSound) {
            if (((AudioManager) this.context.getSystemService(StringTable.decode(""))).getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                Logger2.log(StringCodec.decode(""), StringTable.decode(""));
                if (this.soundId != 0) {
                    this.soundPool.play(this.soundId, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            }
        }
    }

    private void logKey(KeyButton keyButton) {
        if (!this.config.useSound) {
            Logger2.log(StringTable.decode(""), StringCodec.decode(""));
        }
    }

    @Override
    public void onDrawPopup(KeyButton keyButton) {
        if (!isEnabled()) {
            return;
        }
        updateBarHeights();
        removeKeyViews();
        if (keyButton == null) {
            return;
        }
        if (this.config.maxLength <= this.config.inputLength) {
            return;
        }
        int keyCode = keyButton.keyCode;
        String imageName = this.lastImageName = ITranskeyCommon.describeKey(this.keypad.keyPadType, keyCode);
        placeKeyButtons(this.resources.getIdentifier(imageName, StringTable.decode(""), this.context.getPackageName()), keyButton);
    }

    // Positions the popup background and the key image above the pressed key
    private void placeKeyButtons(int imageId, KeyButton keyButton) {
        if (getHeightOnKeypress() != 0 && this.keypad.keyPadType == 4) {
            return;
        }
        int[] location = new int[2];
        keyButton.getLocationOnScreen(location);
        int x = location[0];
        Rect rect = new Rect();
        keyButton.getGlobalVisibleRect(rect);
        int top = rect.top;
        int position = keyButton.position;
        Drawable background;
        // The number keypad uses keypadBackground; other keys choose by position: 0 gives the
        // function background, 10 the special one, any other the normal one.
        if (this.keypad.keyPadType == 4) {
            background = this.keypadBackground;
        } else if (position != 0) {
            if (position != 10) {
                background = this.normalKeyBackground;
            } else {
                background = this.specialKeyBackground;
            }
        } else {
            background = this.functionKeyBackground;
        }
        int childCount = this.keypadBox.getChildCount();
        Button button;
        // The background popup is the child tagged 0; it is reused and shown again when it exists,
        // otherwise a new one is made.
        if (childCount > 0) {
            button = null;
            for (int i = 0; i < childCount; i++) {
                View childAt = this.keypadBox.getChildAt(i);
                Object tag = childAt.getTag();
                if (tag != null && ((Integer) tag).intValue() == 0) {
                    button = (Button) childAt;
                    button.setVisibility(View.VISIBLE);
                }
            }
        } else {
            button = null;
        }
        if (button == null) {
            button = new Button(this.context);
            button.setTag(Integer.valueOf(0));
        }
        if (background == null) {
            return;
        }
        button.setBackgroundDrawable(background);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int intrinsicWidth = background.getIntrinsicWidth();
        int intrinsicHeight = background.getIntrinsicHeight();
        int width = (int) (intrinsicWidth * this.keypad.getScaleRate());
        int height = (int) (intrinsicHeight * this.keypad.getScaleRate());
        // On the number keypad the popup covers exactly the key's visible rectangle at its
        // offsetX, and no key image is added.
        if (this.keypad.keyPadType == 4) {
            int left = keyButton.offsetX;
            int topMargin = top - this.statusBarTop;
            layoutParams.width = rect.width();
            layoutParams.height = rect.height();
            layoutParams.setMargins(left, topMargin, 0, 0);
            if (childCount == 0) {
                this.keypadBox.addView(button, layoutParams);
                return;
            }
            button.setLayoutParams(layoutParams);
            return;
        }
        // The popup rises above the key by 70 percent of its height: top 1500, height 200 and
        // statusBarTop 60 give 1500 - (140 + 60) = 1300.
        int popupTop = (int) (top - (height * 0.7 + this.statusBarTop));
        // Wider popups are centred over normal keys, right-aligned for position 10 and
        // left-aligned for position 0; for example 120 wide over an 80-wide key moves x by 20 when
        // centred.
        int widthDiff = width - keyButton.keyWidth;
        if (position != 0) {
            if (position == 10) {
                x -= widthDiff;
            } else {
                x -= widthDiff / 2;
            }
        }
        Logger2.log(this.tag, StringTable.decode("") + getLeftSoftBarSize());
        int popupLeft = x - getLeftSoftBarSize();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.setMargins(popupLeft, popupTop, 0, 0);
        if (childCount == 0) {
            this.keypadBox.addView(button, layoutParams);
        } else {
            button.setLayoutParams(layoutParams);
        }
        // The key image is the child tagged 1; it is added only when the background popup is the
        // box's single child.
        int imageChildCount = this.keypadBox.getChildCount();
        Button imageButton;
        if (imageChildCount > 0) {
            imageButton = null;
            for (int i = 0; i < imageChildCount; i++) {
                View childAt = this.keypadBox.getChildAt(i);
                Object tag = childAt.getTag();
                if (tag != null && ((Integer) tag).intValue() == 1) {
                    imageButton = (Button) childAt;
                    imageButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            imageButton = null;
        }
        if (imageButton == null) {
            imageButton = new Button(this.context);
            imageButton.setTag(Integer.valueOf(1));
        }
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        Drawable drawable = this.resources.getDrawable(imageId);
        imageButton.setBackgroundDrawable(drawable);
        int imageWidth = (int) (drawable.getIntrinsicWidth() * 1.0);
        int imageIntrinsicHeight = drawable.getIntrinsicHeight();
        int scaledImageWidth = (int) (imageWidth * this.keypad.getScaleRate());
        int scaledImageHeight = (int) ((int) (imageIntrinsicHeight * 1.0) * this.keypad.getScaleRate());
        imageLayoutParams.width = scaledImageWidth;
        imageLayoutParams.height = scaledImageHeight;
        // The image sits centred horizontally, and its top is half the width difference times 1.5
        // in portrait or 1.1 in landscape: width 120 and image 80 give 20 across and 30 down in
        // portrait.
        double labelOffsetScale = this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1.1 : 1.5;
        int imageOffset;
        if (background != this.functionKeyBackground && background != this.specialKeyBackground) {
            imageOffset = (width - scaledImageWidth) / 2;
        } else {
            imageOffset = (int) (width * 1.0 - scaledImageWidth) / 2;
        }
        imageLayoutParams.setMargins(popupLeft + imageOffset, popupTop + (int) ((width - scaledImageWidth) / 2 * labelOffsetScale), 0, 0);
        if (imageChildCount == 1) {
            this.keypadBox.addView(imageButton, imageLayoutParams);
            return;
        }
        imageButton.setLayoutParams(imageLayoutParams);
    }

    public void setCompleteBtnHide(boolean hide) {
        this.keypad.hideCompleteButton(hide);
    }

    /**
     * Keeps the width and scales the height by popupHeightScale: a 100 × 200 bitmap with 1.2
     * becomes 100 × 240; the drawable must be a BitmapDrawable.
     */
    private Drawable scaleDrawable(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), Math.round(bitmap.getHeight() * this.config.popupHeightScale), false);
        return new BitmapDrawable(this.resources, scaledBitmap);
    }

    /**
     * Fills the result Intent used by done and cancel; with input it adds hex ciphertext, a
     * MAC-prefixed copy, an optional public-key payload, a version padded to maxLength with its
     * own MAC, the dummy data, the key and the length.
     */
    private void fillResult(Intent intent) {
        if (this.config.dummyData.length() > 0) {
            String cipherHex = TransKeyCipher.asHexString(this.config.cipherData);
            intent.putExtra("", cipherHex);
            byte[] secureKey = this.cipher.getSecureKey();
            // The MAC is computed over the lowercase hex ciphertext with the secure key and put in
            // front of it.
            String macHex = TransKeyCipher.asHexString(HmacDispatcher.hmac(cipherHex.toLowerCase(), secureKey, 16));
            String cipherDataEx = macHex + cipherHex;
            intent.putExtra("", cipherDataEx);
            if (this.config.publicKey != null && !this.config.publicKey.equals("")) {
                intent.putExtra("", RsaMessageBuilder.encryptPayload(this.config.publicKey, cipherDataEx, secureKey));
            }
            // Padding blocks carry 0 and 0 as type and code, so they cannot match a real key; with
            // 4 keys and maxLength 16, 12 encrypted blocks are added before the second MAC is
            // computed over the padded hex.
            if (this.config.inputLength > 0 && this.config.inputLength < this.config.maxLength) {
                int padCount = this.config.maxLength - this.config.inputLength;
                int i = 0;
                while (i < padCount) {
                    byte[] block = new byte[16];
                    block[0] = 0;
                    block[1] = 0;
                    if (this.config.useRandomPadding) {
                        RandomByteSource randomSource = RandomByteSource.getInstance();
                        byte[] padding = new byte[14];
                        randomSource.nextBytes(padding);
                        System.arraycopy(padding, 0, block, 2, 14);
                    } else {
                        System.arraycopy(new byte[]{}, 0, block, 2, 14);
                    }
                    String blockHex = Utils.byteArrayToHex(this.cipher.encryptData(block, 16));
                    i++;
                    cipherHex = cipherHex + blockHex;
                }
            }
            String paddedMacHex = TransKeyCipher.asHexString(HmacDispatcher.hmac(cipherHex.toLowerCase(), secureKey, 16));
            intent.putExtra("", paddedMacHex + cipherHex);
            intent.putExtra("", this.config.dummyData);
            intent.putExtra("", this.cipher.getSecureKey());
            intent.putExtra("", this.config.inputLength);
            intent.putExtra("", StringTable.decode("") + TransKeyCipher.asHexString(this.cipher.getSecureKey())
                    + TransKeyCipher.asHexString(this.config.cipherData));
            // With device info on, the device hash is added both plain and MAC-prefixed under the
            // same key.
            if (this.config.deviceInfoMode == 1) {
                String deviceInfo = getDeviceInfo();
                String deviceMacHex = TransKeyCipher.asHexString(HmacDispatcher.hmac(deviceInfo.toLowerCase(), secureKey, 16));
                String signedDeviceInfo = deviceMacHex + deviceInfo;
                intent.putExtra("", deviceInfo);
                intent.putExtra("", signedDeviceInfo);
                return;
            }
        } else {
            // Without input, empty strings and a length of 0 are sent, but the secure key is still
            // included.
            intent.putExtra("", "");
            intent.putExtra("", this.cipher.getSecureKey());
            intent.putExtra("", "");
            intent.putExtra("", 0);
            intent.putExtra("", "");
            intent.putExtra("", "");
            if (this.config.deviceInfoMode == 1) {
                byte[] secureKey = this.cipher.getSecureKey();
                String deviceInfo = getDeviceInfo();
                String deviceMacHex = TransKeyCipher.asHexString(HmacDispatcher.hmac(deviceInfo.toLowerCase(), secureKey, 16));
                String signedDeviceInfo = deviceMacHex + deviceInfo;
                intent.putExtra("", deviceInfo);
                intent.putExtra("", signedDeviceInfo);
            }
        }
    }

    /**
     * Fullscreen windows skip this, leaving statusBarTop at 0 unless it was measured before; the
     * action bar height comes from the theme's actionBarSize when it resolves.
     */
    private void updateBarHeights() {
        if (this.config.fullScreen) {
            return;
        }
        Rect rect = new Rect();
        this.window.getDecorView().getWindowVisibleDisplayFrame(rect);
        this.statusBarTop = rect.top;
        TypedValue value = new TypedValue();
        if (this.context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            this.actionBarHeight = TypedValue.complexToDimensionPixelSize(value.data, this.context.getResources().getDisplayMetrics());
        }
    }

    private String getDeviceInfo() {
        return ITranskeyCommon.deviceHash(this.context);
    }

    /**
     * Loads the four popup backgrounds; keypadStyle 2 uses another keypad background, and in
     * portrait a non-zero popupHeightScale stretches it vertically.
     */
    private void loadDrawables() {
        String packageName = this.context.getPackageName();
        int identifier = this.resources.getIdentifier(StringTable.decode(""), StringCodec.decode(""), packageName);
        int backgroundId = this.config.keypadStyle == 2
                ? this.resources.getIdentifier(StringTable.decode(""), StringCodec.decode(""), packageName) : identifier;
        this.keypadBackground = this.resources.getDrawable(backgroundId);
        if (this.resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && this.config.popupHeightScale != 0.0F) {
            this.keypadBackground = scaleDrawable(this.keypadBackground);
        }
        int functionKeyId = this.resources.getIdentifier(StringTable.decode(""), StringCodec.decode(""), packageName);
        this.functionKeyBackground = this.resources.getDrawable(functionKeyId);
        int normalId = this.resources.getIdentifier(StringTable.decode(""), StringCodec.decode(""), packageName);
        // A missing first normal-key resource (id 0) uses the second name, and a failure to load
        // falls back to a third.
        int normalKeyId = normalId == 0 ? this.resources.getIdentifier(StringTable.decode(""), StringCodec.decode(""), packageName)
                : normalId;
        try {
            this.normalKeyBackground = this.resources.getDrawable(normalKeyId);
        } catch (Exception e) {
            int fallbackId = this.resources.getIdentifier(StringTable.decode(""), StringCodec.decode(""), packageName);
            this.normalKeyBackground = this.resources.getDrawable(fallbackId);
        }
        int specialKeyId = this.resources.getIdentifier(StringTable.decode(""), StringCodec.decode(""), packageName);
        this.specialKeyBackground = this.resources.getDrawable(specialKeyId);
    }

    /**
     * Returns null when there is no input, so callers must handle that case.
     */
    public String getCipherData() {
        if (this.config.dummyData.length() > 0) {
            return TransKeyCipher.asHexString(this.config.cipherData);
        }
        return null;
    }

    /**
     * Feeds digits through appendKey: '1' to '9' become number key indexes 0 to 8 and '0' becomes
     * 9; other characters are skipped, and neither autoFinish nor the extended listener is
     * triggered.
     */
    public void inputTransKeyStr(String str) {
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (isDigitChar(ch)) {
                int numericValue = Character.getNumericValue(ch) - 1;
                if (numericValue == -1) {
                    numericValue = 9;
                }
                appendKey(this.keypad.getNumberKey(numericValue));
            }
        }
        refreshHint();
    }

    /**
     * The default message is minLength followed by fixed text; a non-empty minLengthMessage
     * replaces it, and a missing dialogTitle puts the message in the title.
     */
    private void showMinLengthDialog() {
        String message = this.config.minLength + StringTable.decode("");
        if (this.config.minLengthMessage != null && this.config.minLengthMessage.length() > 0) {
            message = this.config.minLengthMessage;
        }
        String confirmText = StringCodec.decode("");
        if (this.config.language == 0) {
            confirmText = StringCodec.decode("");
        } else if (this.config.language == 2) {
            confirmText = StringTable.decode("");
        }
        if (this.config.dialogTitle == null || this.config.dialogTitle.length() <= 0) {
            new AlertDialog.Builder(this.context).setTitle(message).setPositiveButton(confirmText, new MinLengthDefaultClickListener(this)).show();
            return;
        }
        new AlertDialog.Builder(this.context).setTitle(this.config.dialogTitle).setMessage(message).setPositiveButton(confirmText, new MinLengthClickListener(this)).show();
    }

    /**
     * Like the padded result in fillResult, but padding is always random here, and an empty string
     * rather than null is returned when there is no input.
     */
    public String getCipherDataExWithPadding() {
        StringBuffer stringBuffer = new StringBuffer();
        if (this.config.dummyData.length() > 0) {
            StringBuffer cipherBuffer = new StringBuffer();
            cipherBuffer.append(TransKeyCipher.asHexString(this.config.cipherData));
            byte[] secureKey = this.cipher.getSecureKey();
            if (this.config.inputLength > 0 && this.config.inputLength < this.config.maxLength) {
                int padCount = this.config.maxLength - this.config.inputLength;
                for (int i = 0; i < padCount; i++) {
                    byte[] block = new byte[16];
                    block[0] = 0;
                    block[1] = 0;
                    RandomByteSource randomSource = RandomByteSource.getInstance();
                    byte[] padding = new byte[14];
                    randomSource.nextBytes(padding);
                    System.arraycopy(padding, 0, block, 2, 14);
                    cipherBuffer.append(Utils.byteArrayToHex(this.cipher.encryptData(block, 16)));
                }
            }
            stringBuffer.append(TransKeyCipher.asHexString(HmacDispatcher.hmac(cipherBuffer.toString().toLowerCase(), secureKey, 16)));
            stringBuffer.append(cipherBuffer);
        }
        return stringBuffer.toString();
    }

    /**
     * Uses an empty salt and 1024 iterations; the other overload takes both from the caller.
     */
    public byte[] generateKey(byte[] password) throws GeneralSecurityException {
        return Pbkdf2Helper.derive(HmacDispatcher.getAlgorithm(), password, new byte[]{}, 1024, 16);
    }

    /**
     * Only clicks on the clear button count, and only when an action listener is set; it clears
     * the input, restores the cursor and hint, and the extended listener hears 2.
     */
    @Override
    public void onClick(View view) {
        if (this.actionListener != null && this.clearButton != null) {
            if (view.getId() == this.clearButton.getId()) {
                if (this.naviImageView != null) {
                    this.naviImageView.setImageDrawable(null);
                }
                if (this.toast != null) {
                    this.toast.cancel();
                }
                this.handler.removeCallbacks(this.hideRunnable);
                clearAllData();
                resumeCursor();
                refreshHint();
                if (this.actionListenerEx != null) {
                    this.currentIdx++;
                    this.actionListenerEx.input(2);
                }
            }
        }
    }

    /**
     * Public done with the same minimum-length check as the done key without autoFinish; the
     * cursor is removed before completing.
     */
    public void done() {
        if (this.config.minLength > 0 && this.config.inputLength < this.config.minLength) {
            if (this.useMinLengthCallback) {
                if (this.callbackListener != null) {
                    this.callbackListener.minTextSizeCallback();
                    return;
                }
                return;
            }
            showMinLengthDialog();
        } else {
            if (this.config.useCursor) {
                removeCursorView(this.keyboardLayout);
            }
            completeWith(null);
        }
    }

    /**
     * Returns the MAC followed by the unpadded ciphertext hex, or null when there is no input.
     */
    public String getCipherDataEx() {
        StringBuffer stringBuffer;
        if (this.config.dummyData.length() > 0) {
            String cipherHex = TransKeyCipher.asHexString(this.config.cipherData);
            byte[] secureKey = this.cipher.getSecureKey();
            String macHex = TransKeyCipher.asHexString(HmacDispatcher.hmac(cipherHex.toLowerCase(), secureKey, 16));
            stringBuffer = new StringBuffer();
            stringBuffer.append(macHex);
            stringBuffer.append(cipherHex);
        } else {
            stringBuffer = null;
        }
        if (stringBuffer != null) {
            return stringBuffer.toString();
        }
        return null;
    }

    public void setOnTouchEnable(Boolean enable) {
        this.touchEnabled = enable;
    }

    /**
     * Same reset as clearAllData, but it needs keyboardLayout to be set.
     */
    @Deprecated
    public void ClearAllData() {
        if (this.keyboardLayout.getChildCount() > 0) {
            this.keyboardLayout.removeAllViews();
            recycleView(this.keyboardLayout);
        }
        this.config.cipherData = null;
        this.config.inputLength = 0;
        this.config.dummyData = "";
        refreshHint();
    }

    /**
     * True only when the character on its own parses as a number.
     */
    private boolean isDigitChar(char c) {
        try {
            Double.parseDouble(Character.toString(c));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Does nothing unless the keypad is on screen.
     */
    public void cancel() {
        if (isShown()) {
            if (this.config.useCursor) {
                removeCursorView(this.keyboardLayout);
            }
            finishWith(null);
        }
    }

    /**
     * Unlike the delete key in onKey, this lowers currentIdx before the extended listener hears 1.
     */
    public void backSpace() {
        deleteLast();
        if (this.actionListenerEx != null) {
            this.currentIdx--;
            this.actionListenerEx.input(1);
        }
    }

    /**
     * View.isShown is true only when the keypad and all its ancestors are visible and attached to
     * a window.
     */
    public boolean isShown() {
        if (this.keypad != null) {
            return this.keypad.isShown();
        }
        return false;
    }

    public int getInputLength() {
        return this.config.inputLength;
    }

    /**
     * Checks the framework action bar first and then the AppCompat one; any exception, such as a
     * cast failure for an Activity of another type, counts as no action bar.
     */
    private boolean hasActionBar() {
        try {
            if (((Activity) this.context).getActionBar() != null && ((Activity) this.context).getActionBar().isShowing()) {
                return true;
            }
        } catch (Exception e) {
        }
        try {
            if (Class.forName(StringTable.decode("")) == null) {
                return false;
            }
            if (((AppCompatActivity) this.context).getSupportActionBar() != null
                    && ((AppCompatActivity) this.context).getSupportActionBar().isShowing()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public int getCurrentIdx() {
        return this.currentIdx;
    }

    @Deprecated
    public void setReArrangeKeapad(boolean reArrange) {
        setReArrangeKeypad(reArrange);
    }

    /**
     * Stores the choice for later setKeypadType calls and passes it to KeyPadFactory at once.
     */
    public void setReArrangeKeypad(boolean reArrange) {
        this.reArrange = reArrange;
        KeyPadFactory.setReArrange(this.context, reArrange);
    }

    /**
     * Up to five streams on the music stream; soundId stays 0 when the sound resource is missing.
     */
    private void initSoundPool(Context context) {
        this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        int identifier = this.context.getResources().getIdentifier(StringTable.decode(""), StringCodec.decode(""), context.getPackageName());
        if (identifier != 0) {
            this.soundId = this.soundPool.load(context, identifier, 1);
        }
    }

    public void setHeightOnKeypress(int height) {
        Logger2.log(StringCodec.decode(""), StringTable.decode("") + height + StringCodec.decode("") + this);
        this.heightOnKeypress = height;
    }

    private boolean isEnabled() {
        return this.touchEnabled;
    }

    /**
     * Removes every child of the keyboard layout, cursor included, and resets the three input
     * fields together so they stay in step; callers add the cursor back with resumeCursor.
     */
    public void clearAllData() {
        if (!(this.keyboardLayout == null || this.keyboardLayout.getChildCount() <= 0)) {
            this.keyboardLayout.removeAllViews();
            recycleView(this.keyboardLayout);
        }
        this.config.cipherData = null;
        this.config.inputLength = 0;
        this.config.dummyData = "";
        refreshHint();
    }

    /**
     * Derives the key through Pbkdf2Helper with the dispatcher's HMAC algorithm, passing 16 as the
     * last argument.
     */
    public byte[] generateKey(byte[] password, byte[] salt, int iterations) throws GeneralSecurityException {
        return Pbkdf2Helper.derive(HmacDispatcher.getAlgorithm(), password, salt, iterations, 16);
    }

    /**
     * True when any child of the layout is a CursorView.
     */
    private boolean existCursorView(LinearLayout linearLayout) {
        int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (linearLayout.getChildAt(i) instanceof CursorView) {
                return true;
            }
        }
        return false;
    }

    public void setCustumNaviImagePrefix(String prefix) {
        setCustomNaviImagePrefix(prefix);
    }

    /**
     * Recycles the current keypad's views; the keypad stays in its container and in the keypad
     * field.
     */
    public void clearKeypad() {
        recycleView(this.keypad);
    }
}
