/*
 * Runs a biometric check for the web layer and delivers the outcome asynchronously to the
 * JavaScript callback named in execute. biometry asks BiometricManager whether weak biometrics can
 * be used. If they can, or if none are enrolled and BiometricUtils allows the prompt path, it
 * returns a kept NO_RESULT and calls doAuthenticate, which either shows a BiometricPrompt or opens
 * the enrollment settings. Returning from enrollment lands in onActivityResult, which calls
 * doAuthenticate(0) to show the prompt, and each outcome string goes back through sendAsyncResult
 * with the stored callbackName.
 */
package com.sz.fspmobile.api;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.sz.fspmobile.R;
import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.biometric.BiometricUtils;
import com.sz.fspmobile.api.spec.FSPApiActivity;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.log.Logger;

import java.util.concurrent.Executor;

import org.json.JSONArray;

public class AuthenticationApi extends BaseFSPApi {

	/**
	 * This is overwritten on every execute call, so the prompt and activity-result callbacks
	 * answer whichever request came last.
	 */
	private String callbackName = null;

	@Override
	public FSPResult execute(String method, JSONArray args, String callbackName) {

		this.callbackName = callbackName;

		FSPResult result = null;

		try {

			if (method.equals("biometry")) {

				result = biometry();

			} else {
				result = new FSPResult(FSPResult.ErrorCode.INVALID_METHOD);
			}

		} catch (Exception e) {

			logger.writeException("AuthenticationApi", e);

			result = new FSPResult(FSPResult.ErrorCode.ERROR, e.getMessage());

		}

		return result;
	}

	protected FSPResult biometry() throws Exception {

		Logger logger = this.getLogger();

		// Zero means show the prompt; any other value sends doAuthenticate to the enrollment
		// screen.
		int rtn = 0;

		BiometricManager mgr = BiometricManager.from(getActivity());

		FSPResult result;
		switch (mgr.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
			case BiometricManager.BIOMETRIC_SUCCESS:
				logger.debug("App can authenticate using biometrics.");
				result = new FSPResult(FSPResult.ErrorCode.NO_RESULT);
				// Keeping the callback open lets the later sendAsyncResult calls reach the same
				// JavaScript handler.
				result.setKeepCallback(true);
				break;

			case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
				logger.debug("No biometric features available on this device");
				result = new FSPResult(FSPResult.ErrorCode.OK, "No biometric features available on this device");
				break;

			case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
				logger.debug("Biometric features are currently unavailable.");
				result = new FSPResult(FSPResult.ErrorCode.OK, "Biometric features are currently unavailable.");
				break;

			case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
				logger.debug("No biometric credentials enrolled on this device");
				if (BiometricUtils.isBiometricPromptEnabled()) {

					// A nonzero value marks the enrollment path, so doAuthenticate opens settings
					// instead of the prompt.
					rtn = BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
					result = new FSPResult(FSPResult.ErrorCode.NO_RESULT);
					result.setKeepCallback(true);

				} else {
					result = new FSPResult(FSPResult.ErrorCode.OK, "No biometric credentials enrolled on this device");
				}
				break;

			// Any other status code from canAuthenticate reports the not-enrolled message with OK
			// and starts nothing.
			default:
				logger.debug("No biometric credentials enrolled on this device: default");
				result = new FSPResult(FSPResult.ErrorCode.OK, "No biometric credentials enrolled on this device");
		}

		// getResultCode holds the enum ordinal, so only the two kept-callback cases start the
		// prompt or enrollment.
		if (result.getResultCode() == FSPResult.ErrorCode.NO_RESULT.ordinal()) {

			// 인증 또는 생체 정보 등록 시작.
			this.doAuthenticate(rtn);

		}

		return result;
	}

	protected void doAuthenticate(int rtn) {

		// The cast requires a FragmentActivity; when it fails during biometry, execute catches the
		// ClassCastException and returns ERROR.
		FragmentActivity activity = (FragmentActivity) this.getActivity();

		if (rtn == 0) {

			// The main executor delivers the prompt callbacks on the main thread.
			Executor executor = ContextCompat.getMainExecutor(activity);

			final BiometricPrompt biometricPrompt = new BiometricPrompt(activity,
					executor, new BiometricPrompt.AuthenticationCallback() {
				@Override
				public void onAuthenticationError(int errorCode,
				                                  @NonNull CharSequence errString) {
					super.onAuthenticationError(errorCode, errString);

					// 에러를 리턴
					sendAsyncResult(callbackName, new FSPResult(FSPResult.ErrorCode.OK, "ERROR"));
				}

				@Override
				public void onAuthenticationSucceeded(
						@NonNull BiometricPrompt.AuthenticationResult result) {
					super.onAuthenticationSucceeded(result);

					sendAsyncResult(callbackName, new FSPResult(FSPResult.ErrorCode.OK, "Y"));
				}

				@Override
				public void onAuthenticationFailed() {
					super.onAuthenticationFailed();

					// This can fire for each rejected attempt while the prompt stays open, so the
					// callback may receive FAILED more than once before a final "Y" or "ERROR".
					sendAsyncResult(callbackName, new FSPResult(FSPResult.ErrorCode.OK, "FAILED"));
				}
			});

			// Weak biometrics without a device credential require negative button text or build()
			// throws, and pressing that button reports through onAuthenticationError as "ERROR".
			BiometricPrompt.PromptInfo promptInfo =
					new BiometricPrompt.PromptInfo.Builder()
							.setTitle(activity.getString(R.string.fsp_biometric_title))
							.setSubtitle(activity.getString(R.string.fsp_biometric_subtitle))
							.setNegativeButtonText(activity.getString(R.string.fsp_btn_confirm_cancel))
							.build();

			biometricPrompt.authenticate(promptInfo);

		} else {
			final Intent intent;
			// API 30 and later accept the authenticator type for enrollment, while older releases
			// only offer fingerprint enrollment.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				intent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
				intent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, BiometricManager.Authenticators.BIOMETRIC_WEAK);
			} else {
				intent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
			}

			if (activity instanceof FSPApiActivity) {
				FSPApiActivity fspApiActivity = (FSPApiActivity) activity;

				// Going through FSPApiActivity passes this API along, so the activity can route
				// the enrollment result back to onActivityResult here.
				fspApiActivity.startActivityForResult(this, intent, FSP_API_BIOMETRIC_ENROLL);
			} else {
				activity.startActivityForResult(intent, FSP_API_BIOMETRIC_ENROLL);
			}

		}

	}

	@Override
	public boolean onActivityResult(final int requestCode, int resultCode, final Intent intent) {

		if (requestCode == FSP_API_BIOMETRIC_AUTH) {

			String result = intent.getStringExtra("RESULT");

			// Both branches send OK with the extra's text, so "Y" is passed through the same way
			// as any other value.
			if (result.equals("Y")) {

				sendAsyncResult(callbackName, new FSPResult(FSPResult.ErrorCode.OK, "Y"));

			} else {

				sendAsyncResult(callbackName, new FSPResult(FSPResult.ErrorCode.OK, result));

			}
			return true;

		} else if (requestCode == FSP_API_BIOMETRIC_ENROLL) {

			// 등록 화면에서 돌아오면 인증을 시작한다.
			this.doAuthenticate(0);

			// The prompt starts whatever resultCode enrollment returned, and returning true marks
			// the request as handled here.
			return true;
		} else {
			// Request codes owned by other APIs fall through to the base class.
			return super.onActivityResult(requestCode, resultCode, intent);
		}

	}

}
