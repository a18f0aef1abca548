package com.dalleria.oms.asm.api.dialog.ui.mfinger;

import android.app.Dialog;
import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The fingerprint dialog of FingerMainActivity: listens for a fingerprint through FingerprintUiHelper and reports
 * to the activity (a FingerPrintInterface).
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment implements FingerprintUiHelper.Callback {

    public enum Stage { FINGERPRINT_AUTH }

    private FingerprintManager mFingerprintManager;
    private FingerprintManager.CryptoObject mCryptoObject;
    private Stage mStage = Stage.FINGERPRINT_AUTH;
    private String[] mOnScreenList;
    private FingerprintUiHelper mFingerprintUiHelper;

    public void setFingerprintManager(FingerprintManager fingerprintManager) {
        mFingerprintManager = fingerprintManager;
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    public void setStage(Stage stage) {
        mStage = stage;
    }

    /** The device models that show the dialog over the sensor (kept for the app's layout). */
    public void setOnScreenList(String[] onScreenList) {
        mOnScreenList = onScreenList;
    }

    public FingerprintUiHelper getFingerprintUiHelper() {
        return mFingerprintUiHelper;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView icon = new ImageView(getActivity());
        TextView desc = new TextView(getActivity());
        TextView error = new TextView(getActivity());
        ImageView errorIcon = new ImageView(getActivity());
        Button cancel = new Button(getActivity());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> onCancel());
        layout.addView(icon);
        layout.addView(desc);
        layout.addView(error);
        layout.addView(errorIcon);
        layout.addView(cancel);
        mFingerprintUiHelper = new FingerprintUiHelper(mFingerprintManager, icon, desc, error, errorIcon, cancel, this, getActivity());
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(layout);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mStage == Stage.FINGERPRINT_AUTH) {
            mFingerprintUiHelper.startListening(mCryptoObject);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mFingerprintUiHelper.stopListening();
    }

    private FingerPrintInterface host() {
        return (FingerPrintInterface) getActivity();
    }

    @Override
    public void onAuthenticated() {
        dismissAllowingStateLoss();
        host().onOk();
    }

    @Override
    public void onError(int errMsgId) {
        dismissAllowingStateLoss();
        host().passError(errMsgId);
    }

    @Override
    public void onLockout() {
        dismissAllowingStateLoss();
        host().onLockout();
    }

    @Override
    public void onCancel() {
        dismissAllowingStateLoss();
        host().onCancel();
    }
}
