package com.dalleria.oms.asm.api.dialog;

import android.os.Handler;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.auth.db.AuthDataStore;

/** The platform fingerprint authenticator whose keys stay in the TEE (FingerKeyChain); verification as the OS fingerprint one. */
public class ASMAccessOSFingerTeeDlgHelper extends ASMAccessOSFingerDlgHelper {

	public ASMAccessOSFingerTeeDlgHelper(ASMProcessorActivity act, AsmDbHelper asmDbHelper, AuthDataStore authDbHelper, Handler handler) {
		super(act, asmDbHelper, authDbHelper, handler);
	}
}
