package com.dalleria.oms.asm.api.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.api.dialog.ui.pin.NewPinActivity;
import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.auth.db.AuthDataStore;
import com.dalleria.oms.auth.db.RegistrationData;

import java.util.Arrays;

/** The PIN authenticator: the user verifies on NewPinActivity; the passcode is kept in the authenticator's configuration. */
public class ASMAccessPinDlgHelper extends ASMAccessScreenDlgHelper {

	public ASMAccessPinDlgHelper(ASMProcessorActivity act, AsmDbHelper asmDbHelper, AuthDataStore authDbHelper, Handler handler) {
		super(act, asmDbHelper, authDbHelper, handler);
	}

	@Override
	Intent screenIntent(String request, byte[] aaid, Bundle addInfo) {
		Intent intent = new Intent(m_context, NewPinActivity.class);
		intent.putExtra(NewPinActivity.PIN_INTENT_KEY_REQ, request);
		intent.putExtra(NewPinActivity.PIN_INTENT_KEY_ADDINFO, addInfo);
		return intent;
	}

	/** Checks an entered PIN against the stored one (authentication) or stores it (setup, registration). */
	@Override
	void sendResult(byte[] aaid, Bundle answer, int stage) {
		byte[] passcode = answer.getByteArray("passcode");
		if (answer.getInt("resultCode") == 0 && passcode != null) {
			RegistrationData registration = m_authDbHelper.getRegistration(aaid);
			if (registration == null) {
				answer.putInt("resultCode", -3);
			} else if (stage == STAGE_AUTHENTICATE_RESULT) {
				if (!Arrays.equals(registration.getPassCode(), passcode)) {
					answer.putInt("resultCode", -1);
				}
			} else {
				registration.setPassCode(passcode);
				m_authDbHelper.updateRegistration(registration);
			}
		}
		super.sendResult(aaid, answer, stage);
	}

	@Override
	public boolean isEvaluate(Bundle authnrInfo) {
		return true;
	}

	/** A PIN is set for the authenticator. */
	@Override
	public boolean isEnrollment(Bundle addInfo) {
		RegistrationData registration = m_authDbHelper.getRegistration(addInfo.getString("aaid", "").getBytes());
		return registration != null && registration.getPassCode() != null;
	}

	/** Forgets the authenticator's PIN. */
	@Override
	public boolean resetEnrollment(String aaid, boolean isDBReset, Bundle bundle) {
		RegistrationData registration = m_authDbHelper.getRegistration(aaid.getBytes());
		if (registration == null) {
			return false;
		}
		registration.setPassCode(null);
		return m_authDbHelper.updateRegistration(registration);
	}
}
