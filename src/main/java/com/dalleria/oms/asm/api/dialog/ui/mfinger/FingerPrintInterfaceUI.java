package com.dalleria.oms.asm.api.dialog.ui.mfinger;

import android.content.Context;

import kr.ac.caldania.kmobile.R;

/** Texts, colours and icons of the fingerprint dialog's states (hint, success, failure, too many tries). */
public class FingerPrintInterfaceUI {
    /** Name of the layout the dialog uses when the app sets none (OMSFingerPrintManager.SetFingerPrintLayout). */
    public static String resName_containerLayout = "";

    public static String GetTitleStr(Context context) { return context.getString(R.string.oms_fp_title); }
    public static String GetTitleStrFail(Context context) { return context.getString(R.string.oms_fp_title); }
    public static String GetHintStr(Context context) { return context.getString(R.string.oms_fp_hint); }
    public static String GetHintStrFail(Context context) { return context.getString(R.string.oms_fp_hint_retry); }
    public static String GetSuccessStr(Context context) { return context.getString(R.string.oms_fp_success); }
    public static String GetFailStr(Context context) { return context.getString(R.string.oms_fp_fail); }

    public static int GetTitleColor(Context context) { return context.getColor(R.color.oms_fp_title); }
    public static int GetHintColor(Context context) { return context.getColor(R.color.oms_fp_hint); }
    public static int GetSuccessColor(Context context) { return context.getColor(R.color.oms_fp_success); }
    public static int GetFailColor(Context context) { return context.getColor(R.color.oms_fp_fail); }

    public static int GetHintIconResId(Context context) { return R.drawable.oms_fp_icon; }
    public static int GetSuccessIconResId(Context context) { return R.drawable.oms_fp_icon; }
    public static int GetFailIconResId(Context context) { return R.drawable.oms_fp_icon; }
    public static int GetOverTryIconResId(Context context) { return R.drawable.oms_fp_icon; }

    /** The system's text for a fingerprint error or help code. */
    public static String getFingerPrintInterfaceErrStr(int code, String systemText) {
        return systemText;
    }
}
