/*
 * Keeps process-wide static switches for the pass UI: a system-UI flag, a back-button flag and a
 * legacy model list. These are plain static fields with no synchronization, so their values carry
 * over between dialogs until something resets them.
 */
package com.dalleria.oms.asm.api.dialog.samsungpass;

import com.priretec.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.UtilStringDecoder;

import java.util.ArrayList;

public class SpassManager
{
    private static final String	CLASS_NAME = "SpassManager";

    public static boolean mIsSystemUI = false;
    /**
     * Defaults to true until SetIsBackButton changes it.
     */
    private static boolean mIsBackButton =  true;
    public static ArrayList<String> OnUIModelList  = new ArrayList<String>();

    public static void SetIsBackButton(boolean IsBackButton)
    {
        mIsBackButton = IsBackButton;
    }

    public static boolean GetIsBackButton()
    {
        return mIsBackButton;
    }

    @Deprecated
    public static void SetOnUIModelList(String[] modelList)
    {
        OnePassLogger.d(CLASS_NAME, UtilStringDecoder.decodeString(""), ASMAccessDlgSDKHelper.decode(""));

        // The list is always cleared first, so a null or empty array leaves it empty rather than
        // keeping the old entries; duplicates are added as given.
        OnUIModelList.clear();
        if(modelList != null)
        {
            if(modelList.length > 0)
            {
                for(String model : modelList)
                {
                    OnePassLogger.i(CLASS_NAME, UtilStringDecoder.decodeString(""), ASMAccessDlgSDKHelper.decode("") + model);
                    OnUIModelList.add(model);
                }
            }
            else
            {
                OnePassLogger.i(CLASS_NAME, UtilStringDecoder.decodeString(""), ASMAccessDlgSDKHelper.decode(""));
            }
        }
        else
        {
                OnePassLogger.i(CLASS_NAME, UtilStringDecoder.decodeString(""),  ASMAccessDlgSDKHelper.decode(""));
        }
        OnePassLogger.d(CLASS_NAME, UtilStringDecoder.decodeString(""), ASMAccessDlgSDKHelper.decode(""));
    }

    @Deprecated
    public static ArrayList<String> GetOnUIModelList()
    {
        // Returns the live shared list rather than a copy, so a caller's changes affect every
        // later reader.
        return OnUIModelList;
    }

    public static boolean GetIsSystemUI()
    {
        return mIsSystemUI;
    }

    public static void SetSystemUI(boolean isSystemub){
        mIsSystemUI = isSystemub;
    }
}
