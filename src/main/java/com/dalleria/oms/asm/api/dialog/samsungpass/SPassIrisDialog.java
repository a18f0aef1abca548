/*
 * Shows a full-screen iris-scan dialog that hosts the SDK's preview. onCreate inflates a layout
 * found by resource name, sizes the preview to the screen width and the IrisManager's minimum
 * height, wires the cancel button and starts identification, so results go to the listener passed
 * to the constructor. Cancelling reaches only the close listener registered through
 * onClickCloseIrisListener, so that listener must be set before the dialog is shown.
 */
package com.dalleria.oms.asm.api.dialog.samsungpass;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.auth.db.PngHeaderReader;
import com.dalleria.oms.bioserver.context.BioStringDecoder;
import com.samsung.android.authfw.pass.sdk.authenticator.IrisManager;

public class SPassIrisDialog extends Dialog implements View.OnClickListener {

    private static final String CLASS_NAME = "SPassIrisDialog";
    private Context mContext;
    private Button mBtnIrisCancel;
    private View mViewIrisView;
    private TextView mTvIrisHelpMsg;

    private IrisManager mIrisManager;
    private IrisManager.IrisAuthenticateListener mIrisAuthenticateListener;
    /**
     * Stays null until onClickCloseIrisListener is called, and both cancel paths dereference it
     * directly.
     */
    private setOnCloseIrisListener mSetOnCloseIrisListener;

    public SPassIrisDialog(Context context, IrisManager irisManager, IrisManager.IrisAuthenticateListener listener, int theme) {
        super(context, theme);

        OnePassLogger.d(CLASS_NAME, "SPassIrisDialog", PngHeaderReader.xorDecode(""));

        mContext = context;
        mIrisManager = irisManager;
        mIrisAuthenticateListener = listener;

        OnePassLogger.d(CLASS_NAME, "SPassIrisDialog", BioStringDecoder.decode(""));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OnePassLogger.d(CLASS_NAME, PngHeaderReader.xorDecode(""), BioStringDecoder.decode(""));
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0; // overlay 경우 투명 적용을 위하여.
        getWindow().setAttributes(layoutParams);
        setContentView(getResourceId(PngHeaderReader.xorDecode(""), BioStringDecoder.decode("")));

        // 밝은 상태바 설정 시 상태바 아이콘을 어둡게 표시
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            OnePassLogger.i(CLASS_NAME, PngHeaderReader.xorDecode(""), BioStringDecoder.decode("") + OMSManager.GetLightStatusBar());
            if (OMSManager.GetLightStatusBar()) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        // Every view id is resolved by name at run time through getResourceId, so a missing
        // resource yields id 0 and findViewById then returns null.
        mBtnIrisCancel = (Button) findViewById(getResourceId(PngHeaderReader.xorDecode(""), BioStringDecoder.decode("")));
        mViewIrisView = (ImageView) findViewById(getResourceId(PngHeaderReader.xorDecode(""), BioStringDecoder.decode("")));
        mTvIrisHelpMsg = findViewById(getResourceId(PngHeaderReader.xorDecode(""), BioStringDecoder.decode("")));

        // iris preview size define by iris manager
        if (mIrisManager != null) {
            Size size = mIrisManager.getMinimumIrisViewSize();
            // android.util.Size exists only from API 21, so the height is read only on 21 and
            // above; otherwise the preview keeps its layout size.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // iris preview resize by device
                setIrisPreviewHeight(size.getHeight());
            }
        }

        // set cancel button OnClickListener
        mBtnIrisCancel.setOnClickListener(this);

        // Identification starts only when a manager was supplied; with a null manager the dialog
        // still shows, but with an idle preview.
        if (mIrisManager != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // start iris identification
            mIrisManager.startIdentify(mViewIrisView, mIrisAuthenticateListener);
        }


        OnePassLogger.d(CLASS_NAME, PngHeaderReader.xorDecode(""), BioStringDecoder.decode(""));
    }

    /**
     * 홍채 preview resize by device
     */
    private void setIrisPreviewHeight(int minimumHeight) {
        OnePassLogger.d(CLASS_NAME, PngHeaderReader.xorDecode(""), BioStringDecoder.decode(""));
        OnePassLogger.i(CLASS_NAME, PngHeaderReader.xorDecode(""), BioStringDecoder.decode("") + minimumHeight);
        DisplayMetrics displaymetrics = mContext.getResources().getDisplayMetrics();

        ViewGroup.LayoutParams lp = mViewIrisView.getLayoutParams();
        lp.width  = displaymetrics.widthPixels;
        lp.height = minimumHeight;
        mViewIrisView.setLayoutParams(lp);

        OnePassLogger.d(CLASS_NAME, PngHeaderReader.xorDecode(""), BioStringDecoder.decode(""));
    }

    /**
     * Has the same effect as pressing the cancel button through onClick.
     */
    public void onClickCancel(View v) {
        mSetOnCloseIrisListener.onClickClose();
    }

    /**
     * Valid only after onCreate, because mTvIrisHelpMsg is assigned there.
     */
    public void setIrisGuideText(CharSequence text) {
        mTvIrisHelpMsg.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is registered with this listener, and its id is looked up again
        // by name for the comparison.
        if (v.getId() == getResourceId(PngHeaderReader.xorDecode(""), BioStringDecoder.decode(""))) {
            mSetOnCloseIrisListener.onClickClose();
        }
    }

    @Override
    public void show() {
        super.show();
        OnePassLogger.d(CLASS_NAME, PngHeaderReader.xorDecode(""), BioStringDecoder.decode(""));

        OnePassLogger.d(CLASS_NAME, PngHeaderReader.xorDecode(""), BioStringDecoder.decode(""));
    }

    public void onClickCloseIrisListener(setOnCloseIrisListener l) {
        mSetOnCloseIrisListener = l;
    }

    public interface setOnCloseIrisListener {
        void onClickClose();
    }

    /**
     * The argument order differs: type comes first here but second in getIdentifier, and the
     * lookup returns 0 when no resource matches.
     */
    public int getResourceId(String type, String key) {
        return mContext.getResources().getIdentifier(key, type, mContext.getPackageName());
    }
}
