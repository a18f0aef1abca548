package com.dalleria.oms.asm.api.dialog.samsungpass;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.samsung.android.authfw.pass.sdk.authenticator.FingerprintManager;
import com.samsung.android.authfw.pass.sdk.authenticator.IrisManager;
import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.oms.asm.api.dialog.ASMAccessSPassDlgHelper;
import com.dalleria.oms.asm.utility.ASMUtility;

/**
 * The Samsung Pass screen: verifies the user's fingerprint (veriyType 1) or iris (2) through the Samsung Pass SDK
 * and answers the ASM's result receiver with "resultCode" 0 (verified), 1 (cancelled) or -2 with "samsungfailcode".
 */
public class SPassManagerActivitry extends Activity {

	/** The Samsung Pass certificate: none on a device without Samsung Pass. */
	public static String CERTIFICATE = null;

	private ResultReceiver mReceiver;
	private boolean mAnswered = false;

	/** Samsung Pass is on the device. */
	public boolean isPassEvaluate(Context context) {
		return ASMUtility.isSamsungDevice() && ASMUtility.isLoadedSamsungPass();
	}

	public boolean isPassEnrollmentFingerPrint(Context context) {
		return isPassEvaluate(context);
	}

	public boolean isPassEnrollmentIrisPrint(Context context) {
		return isPassEvaluate(context);
	}

	public boolean isSupportedSPassFingerprint(Context context) {
		return isPassEvaluate(context);
	}

	public boolean isSupportedSPassIrisprint(Context context) {
		return isPassEvaluate(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReceiver = getIntent().getParcelableExtra("receiver");
		int verifyType = getIntent().getIntExtra(ASMAccessSPassDlgHelper.VERIFY_TYPE, 1);
		String info = getIntent().getStringExtra("additionalinfo");
		AdditionalInfoContext infoContext = info == null ? null : AdditionalInfoContext.fromJSON(info);

		if (verifyType == 2) {
			SPassIrisDialog dialog = new SPassIrisDialog(this, new IrisManager(), (code, text) -> answer(-2, code), 0);
			dialog.onClickCloseIrisListener(() -> answer(1, 0));
			dialog.show();
		} else {
			SPassFingerDialog dialog = new SPassFingerDialog(this, new FingerprintManager(),
					new FingerprintManager.FingerprintAuthenticateListener() {
						@Override
						public void onAuthenticationError(int errorCode, CharSequence errString) {
							answer(-2, errorCode);
						}

						@Override
						public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
						}

						@Override
						public void onAuthenticationSucceeded() {
							answer(0, 0);
						}

						@Override
						public void onAuthenticationFailed() {
						}
					}, 0, infoContext);
			dialog.onClickCloseFingerListener(new SPassFingerDialog.setOnCloseFingerListener() {
				@Override
				public void onClickClose() {
					answer(1, 0);
				}

				@Override
				public void onTryOver() {
					answer(-2, 0);
				}
			});
			dialog.show();
		}
	}

	private void answer(int resultCode, int failCode) {
		if (mAnswered || mReceiver == null) {
			return;
		}
		mAnswered = true;
		Bundle data = new Bundle();
		data.putInt("resultCode", resultCode);
		data.putShort("samsungfailcode", (short) failCode);
		Bundle result = new Bundle();
		result.putBundle("data", data);
		mReceiver.send(ASMProcessorActivity.DIALOG_RESULT, result);
		finish();
	}
}
