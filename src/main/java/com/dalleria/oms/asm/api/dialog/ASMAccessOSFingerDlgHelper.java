package com.dalleria.oms.asm.api.dialog;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.OMSFingerPrintManager;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.FingerMainActivity;
import com.dalleria.oms.asm.api.dialog.ui.mfinger.biometric.BiometricPromptMainAcitivity;
import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.auth.db.AuthDataStore;

/** The platform fingerprint authenticator: the user verifies on BiometricPrompt (when the app asks for it) or the fingerprint dialog. */
public class ASMAccessOSFingerDlgHelper extends ASMAccessScreenDlgHelper {

	public ASMAccessOSFingerDlgHelper(ASMProcessorActivity act, AsmDbHelper asmDbHelper, AuthDataStore authDbHelper, Handler handler) {
		super(act, asmDbHelper, authDbHelper, handler);
	}

	@Override
	Intent screenIntent(String request, byte[] aaid, Bundle addInfo) {
		boolean biometric = OMSFingerPrintManager.IsUseBiometric() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
		return new Intent(m_context, biometric ? BiometricPromptMainAcitivity.class : FingerMainActivity.class);
	}

	private FingerprintManager fingerprintManager() {
		return m_context.getSystemService(FingerprintManager.class);
	}

	/** The device has a fingerprint sensor. */
	@Override
	public boolean isEvaluate(Bundle authnrInfo) {
		FingerprintManager manager = fingerprintManager();
		return manager != null && manager.isHardwareDetected();
	}

	/** A fingerprint is enrolled on the device. */
	@Override
	public boolean isEnrollment(Bundle addInfo) {
		FingerprintManager manager = fingerprintManager();
		return manager != null && manager.hasEnrolledFingerprints();
	}

	/** The fingerprints belong to the device: nothing to reset here. */
	@Override
	public boolean resetEnrollment(String aaid, boolean isDBReset, Bundle bundle) {
		return true;
	}
}
