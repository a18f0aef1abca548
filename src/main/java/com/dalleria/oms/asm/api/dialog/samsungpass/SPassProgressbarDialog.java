/*
 * Builds a window-only progress dialog with all setup done in the constructor: it removes the
 * title, turns off dimming behind the window, inflates a layout found by resource name, and
 * darkens the status-bar icons when the host asks for a light status bar.
 */
package com.dalleria.oms.asm.api.dialog.samsungpass;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.priretec.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.auth.command.RegisterCmdResp;

public class SPassProgressbarDialog extends Dialog {
    private static final String CLASS_NAME = "SPassProgressbarDialog";

    private Context mContext;

    public SPassProgressbarDialog(Context context, int theme) {
        super(context, theme);

        OnePassLogger.d(CLASS_NAME, "SPassProgressbarDialog", ASMAccessDlgSDKHelper.decode(""));

        mContext = context;
        // Requested before setContentView, as Android requires; requesting it after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0; // overlay 경우 투명 적용을 위하여.
        getWindow().setAttributes(layoutParams);

        setContentView(getResourceId(RegisterCmdResp.decodeLabel(""), ASMAccessDlgSDKHelper.decode("")));

        // 밝은 상태바 설정 시 상태바 아이콘을 어둡게 표시
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            OnePassLogger.i(CLASS_NAME, "SPassProgressbarDialog", RegisterCmdResp.decodeLabel("") + OMSManager.GetLightStatusBar());
            if (OMSManager.GetLightStatusBar()) {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        OnePassLogger.d(CLASS_NAME, "SPassProgressbarDialog", ASMAccessDlgSDKHelper.decode(""));
    }

    /**
     * Resolves a resource id from its type and name in the host package; swapped arguments or an
     * unknown name give 0.
     */
    public int getResourceId(String type, String key) {
        return mContext.getResources().getIdentifier(key, type, mContext.getPackageName());
    }

}
