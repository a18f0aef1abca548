package com.dalleria.touchen.onepass.sdk.common;

import android.app.AlertDialog;
import android.content.Context;

import com.dalleria.touchen.onepass.sdk.state.SdkConfig;

/**
 * SDK 팝업: SetPopupTheme 으로 지정된 테마의 AlertDialog
 */
public class SdkDialogBuilder extends AlertDialog.Builder {
    public SdkDialogBuilder(Context context) {
        super(context, SdkConfig.getPopupTheme());
    }
}
