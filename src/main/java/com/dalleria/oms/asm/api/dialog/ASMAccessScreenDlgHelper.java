package com.dalleria.oms.asm.api.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.auth.change.UvTokenProvider;
import com.dalleria.oms.auth.db.AuthDataStore;

/**
 * A helper whose user verification is a screen of the ASM (PIN, fingerprint): each dialog call without extras starts
 * the screen, which answers through the ASM's result receiver; the call with the screen's answer ("resultCode": 0 ok,
 * 1 cancel, -1 wrong, -2/-3 key failure, other codes errors) hands the handler its next stage (as ASMAccessSPassDlgHelper).
 */
abstract class ASMAccessScreenDlgHelper extends ASMAccessDlgHelper {
	static final String REQ_SETUP = "setup";
	static final String REQ_REGISTER = "reg";
	static final String REQ_AUTHENTICATE = "auth";

	// The stages of the register and authenticate handlers that take a screen's answer
	static final int STAGE_SETUP_RESULT = 3;
	static final int STAGE_REGISTER_RESULT = 5;
	static final int STAGE_AUTHENTICATE_RESULT = 4;

	ASMAccessScreenDlgHelper(ASMProcessorActivity act, AsmDbHelper asmDbHelper, AuthDataStore authDbHelper, Handler handler) {
		super(act, asmDbHelper, authDbHelper, handler);
	}

	/** The screen to start for a request (REQ_*), with the authenticator's id. */
	abstract Intent screenIntent(String request, byte[] aaid, Bundle addInfo);

	private void startScreen(String request, byte[] aaid, Bundle addInfo) {
		Intent intent = screenIntent(request, aaid, addInfo);
		intent.putExtra("aaid", aaid);
		intent.putExtra("receiver", m_activity.getResultReceiver());
		if (addInfo != null && addInfo.getByteArray("wrap_key") != null) {
			intent.putExtra("wrap_key", new String(addInfo.getByteArray("wrap_key")));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_context.startActivity(intent);
	}

	/** Turns the screen's answer into the result extras of the handler's next stage. */
	void sendResult(byte[] aaid, Bundle answer, int stage) {
		Bundle result = new Bundle();
		int resultCode = answer.getInt("resultCode");
		if (resultCode == 0) {
			byte[] uvToken = new UvTokenProvider().createUvToken(m_context, null, aaid);
			if (uvToken == null) {
				returnErrorResponse();
				return;
			}
			m_wrongPasscodeCnt = 0;
			result.putAll(answer);
			result.putBoolean("usercancel", false);
			result.putByteArray("uvtoken", uvToken);
		} else if (resultCode == 1) {
			result.putBoolean("usercancel", true);
		} else if (resultCode == -1) {
			m_wrongPasscodeCnt++;
			result.putBoolean("verifyfail", true);
		} else if (resultCode == -2 || resultCode == -3) {
			result.putBoolean("wrapfail", true);
		} else {
			result.putBoolean("internalerror", true);
			result.putShort("internalerrorcode", (short) resultCode);
		}
		Message message = m_handler.obtainMessage(stage);
		message.setData(result);
		m_handler.sendMessage(message);
	}

	@Override
	public void openSetupDialog(byte[] aaid, Bundle extras, Bundle addInfo) {
		if (extras.size() == 0) {
			startScreen(REQ_SETUP, aaid, addInfo);
		} else {
			sendResult(aaid, extras, STAGE_SETUP_RESULT);
		}
	}

	@Override
	public void openRegisterInputDialog(byte[] aaid, Bundle extras, Bundle addInfo) {
		if (!extras.containsKey("resultCode")) {
			startScreen(REQ_REGISTER, aaid, addInfo);
		} else {
			sendResult(aaid, extras, STAGE_REGISTER_RESULT);
		}
	}

	@Override
	public void openAuthenticateInputDialog(byte[] aaid, Bundle extras, Bundle addInfo) {
		if (extras.size() == 0) {
			startScreen(REQ_AUTHENTICATE, aaid, addInfo);
		} else {
			sendResult(aaid, extras, STAGE_AUTHENTICATE_RESULT);
		}
	}
}
