package com.dalleria.oms;

import android.os.Handler;

import com.dalleria.oms.callback.IOnePassFingerPrintErrorMessageCallback;

/** The app's settings of the fingerprint screens (OS fingerprint, BiometricPrompt, Samsung Pass). */
public class OMSFingerPrintManager {

    /** How the Samsung Pass fingerprint dialog slides in. */
    public enum AnimationType { NONE, UP_DOWN, DOWN_UP }

    private static AnimationType animationType = AnimationType.UP_DOWN;
    private static boolean useBiometric = false;
    private static boolean defaultDialogTheme = false;
    private static int errorIconResId = 0;

    // Not set by the app: the screens use their own texts, layout and timing
    private static String biometricTitle;
    private static String biometricSubTitle;
    private static String biometricDescription;
    private static String biometricCancel;
    private static Handler cancelHandler;
    private static IOnePassFingerPrintErrorMessageCallback errorMessageCallback;
    private static int fingerPrintLayout = 0;
    private static long postDelayMillis = -1;
    private static boolean postDelayedSuccessStatus = true;
    private static boolean showErrorIcon = true;
    private static boolean useAniGIF = false;

    public static void SetAnimationType(AnimationType type) { animationType = type; }
    public static AnimationType GetSpassAnimationType() { return animationType; }

    /** Authenticate with BiometricPrompt where the platform has it. */
    public static void SetUseBiometric(boolean use) { useBiometric = use; }
    public static boolean IsUseBiometric() { return useBiometric; }

    /** Show the fingerprint dialog in the default dialog theme. */
    public static void SetDefalutDialogTheme(boolean use) { defaultDialogTheme = use; }

    public static void SetErrorIconResId(int resId) { errorIconResId = resId; }
    public static int GetErrorIconResId() { return errorIconResId; }

    public static String GetBiometricTitle() { return biometricTitle; }
    public static String GetBiometricSubTitle() { return biometricSubTitle; }
    public static String GetBiometricDescription() { return biometricDescription; }
    public static String GetBiometricCancel() { return biometricCancel; }
    public static Handler GetCancelHandler() { return cancelHandler; }
    public static IOnePassFingerPrintErrorMessageCallback GetErrorMessageCallback() { return errorMessageCallback; }
    public static int GetFingerPrintLayout() { return fingerPrintLayout; }
    public static long GetPostDelayMillis() { return postDelayMillis; }
    public static boolean IsPostDelayedSuccessStatus() { return postDelayedSuccessStatus; }
    public static boolean IsShowErrorIcon() { return showErrorIcon; }
    public static boolean IsUseAniGIF() { return useAniGIF; }
}
