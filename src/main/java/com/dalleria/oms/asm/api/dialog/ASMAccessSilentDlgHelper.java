package com.dalleria.oms.asm.api.dialog;

import android.os.Bundle;
import android.os.Handler;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.auth.db.AuthDataStore;

/** The silent authenticator: no user verification, every dialog answers at once as verified. */
public class ASMAccessSilentDlgHelper extends ASMAccessScreenDlgHelper {

	public ASMAccessSilentDlgHelper(ASMProcessorActivity act, AsmDbHelper asmDbHelper, AuthDataStore authDbHelper, Handler handler) {
		super(act, asmDbHelper, authDbHelper, handler);
	}

	@Override
	android.content.Intent screenIntent(String request, byte[] aaid, Bundle addInfo) {
		return null;
	}

	private static Bundle verified() {
		Bundle answer = new Bundle();
		answer.putInt("resultCode", 0);
		return answer;
	}

	@Override
	public void openSetupDialog(byte[] aaid, Bundle extras, Bundle addInfo) {
		super.openSetupDialog(aaid, verified(), addInfo);
	}

	@Override
	public void openRegisterInputDialog(byte[] aaid, Bundle extras, Bundle addInfo) {
		super.openRegisterInputDialog(aaid, verified(), addInfo);
	}

	@Override
	public void openAuthenticateInputDialog(byte[] aaid, Bundle extras, Bundle addInfo) {
		super.openAuthenticateInputDialog(aaid, verified(), addInfo);
	}

	@Override
	public boolean isEvaluate(Bundle authnrInfo) {
		return true;
	}

	@Override
	public boolean isEnrollment(Bundle addInfo) {
		return true;
	}

	@Override
	public boolean resetEnrollment(String aaid, boolean isDBReset, Bundle bundle) {
		return true;
	}
}
