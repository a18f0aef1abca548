package com.quarira.transkey;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import java.io.Serializable;

/**
 * Settings and input state of one keypad (text keypad or pattern), built from the caller's Intent extras.
 * The extra names the keypad reads are hidden in this source, so every setting keeps its default here.
 */
public class KeypadConfig implements Serializable {
    // keypad kind and layout
    public int keypadType;
    public int keypadLayout;
    public int keypadStyle;
    public int currentKeypadType;
    public int displayKeypadType;
    public int prevKeypadType;
    public int previousKeypadType;
    public transient View[] keyLayouts = new View[5];
    public int language;
    public int languageType;
    public int securityType;
    public int displayMode;
    public int deviceInfoMode;
    public int deviceHashType;

    // input limits and messages
    public int maxLength = 16;
    public int minLength;
    public int maxDataLength;
    public String maxLengthMessage = "";
    public String minLengthMessage = "";
    public String specialKeyMessage = "";
    public String disabledKeyMessage = "";
    public boolean maxMessageToast;
    public boolean minMessageToast;
    public boolean useMaxLengthCallback;
    public boolean useMinLengthCallback;

    // texts
    public String label = "";
    public String title = "";
    public String hint = "";
    public String dialogTitle = "";
    public String popupTitle = "";
    public String messageText = "";
    public String errorMessageText = "";
    public int messageTextColor = Color.WHITE;
    public int errorMessageTextColor = Color.RED;

    // sizes and margins
    public int textSize;
    public int inputTextSize;
    public int topMargin;
    public int bottomMargin;
    public int sideMargin;
    public int topPadding;
    public int line3Padding;
    public int highestTopPadding;
    public int reducePercent = 40;
    public int inputImageReduceRate;
    public float popupHeightScale;
    public boolean scaleInLandscape;
    public boolean fullScreen;

    // behaviour
    public boolean autoFinish;
    public boolean alwaysVisible;
    public boolean useAnimation;
    public boolean keepKeypadOnDone;
    public boolean hideImmediately;
    public boolean maskImmediately;
    public int maskDelay = 1;
    public int hideTimerDelay = 2;
    public boolean useSound = true;
    public boolean useCursor = true;
    public boolean useCursorImage;
    public boolean useCustomCursor;
    public boolean useClearButton = true;
    public boolean showClearButton = true;
    public boolean clearButtonEnabled = true;
    public boolean useNumpadCancelButton;
    public boolean useLanguageToggle;
    public boolean toggleKeypad;
    public boolean oneShotShift;
    public boolean oneTimeShift;
    public boolean shiftOn;
    public boolean upperFixMode;
    public boolean disableSpaceKey;
    public boolean spaceDisabled;
    public boolean specialKeyDisabled;
    public boolean disableButtonEffect;
    public boolean hasRemoveLine;
    public boolean useSecureFlag;
    public boolean sameKeyEncryptEnable = true;
    public boolean useRandomPadding = true;
    public boolean wallPadMode;
    public boolean talkBack;

    // licence and keys
    public String keyboardData = "";
    public String keyboardSet = "";
    public String publicKey = "";
    public String rsaPublicKey = "";
    public String eccPublicKey = "";
    public String rsaKeyId = "";

    // pattern
    public int patternColor = Color.WHITE;
    public int patternColorDirty = Color.RED;
    public int lineColor = Color.WHITE;
    public boolean stealthMode;
    public float dotSizeRatio = 1.0f;
    public float lineSizeRatio = 1.0f;
    public int clearPatternDelay = 700;
    public int minPatternCells = 4;
    public boolean animatedBackground;

    // entered data
    public int inputLength;
    public int dataLength;
    public byte[] cipherData = new byte[0];
    public byte[] encryptedData;
    public String dummyData = "";

    public transient ITransKeyActionListener actionListener;

    public KeypadConfig(Bundle extras) {
        reset();
    }

    /** Forgets the entered data. */
    public void reset() {
        inputLength = 0;
        dataLength = 0;
        cipherData = new byte[0];
        encryptedData = null;
        dummyData = "";
    }
}
