package com.priretec.fido.sw.asm.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.auth.db.AuthDataStore;
import com.priretec.lockmodule.PatternAuthActivity;
import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.core.LockManager;
import com.priretec.lockmodule.core.PatternResultCallback;

/**
 * The ASM's dialog helper for the authenticator served by the lock module (pattern):
 * it opens the pattern screen for setup (register a pattern) or verification, clears an enrollment,
 * and posts the outcome to the ASM handler: stage 3 after setup, stage 5 after verification,
 * stage 2 after a reset; the result bundle carries "uvtoken", or "usercancel", or "internalerror" (254 once the
 * wrong-pattern limit is reached).
 */
public class ASMAccessDlgSDKHelper implements PatternResultCallback {
	private static final int STAGE_RESET_DONE = 2;
	private static final int STAGE_SETUP_DONE = 3;
	private static final int STAGE_VERIFY_DONE = 5;
	/** ASM status: the user failed verification too often. */
	private static final short VERIFY_FAILED = 254;

	private final Context context;
	private final Handler handler;
	private final LockManager lockManager;
	private int resultStage;

	private ASMAccessDlgSDKHelper(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.lockManager = LockManager.getInstance(context);
	}

	public static ASMAccessDlgSDKHelper getInstance(Context context, AsmDbHelper asmDbHelper, AuthDataStore authDbHelper,
			Handler handler, String aaid, ASMProcessorActivity activity) {
		return new ASMAccessDlgSDKHelper(context, handler);
	}

	public static String decode(String s) { return s; }
	public static String decodeString(String s) { return s; }
	public static String unscramble(String s) { return s; }

	private void openPattern(int accessMode, Bundle addInfo, int stage) {
		resultStage = stage;
		lockManager.setAuthenPatternResult(this);
		lockManager.setSendResult(true);
		Intent intent = new Intent(context, PatternAuthActivity.class);
		if (addInfo != null) {
			intent.putExtras(addInfo);
		}
		intent.putExtra(PatternAuthActivity.EXTRA_ACCESS_MODE, accessMode);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void openSetupDlg(Bundle data, Bundle addInfo) {
		openPattern(4, addInfo, STAGE_SETUP_DONE);
	}

	public void openRegDlg(Bundle data, int accessMode, Bundle addInfo) {
		openPattern(accessMode, addInfo, STAGE_VERIFY_DONE);
	}

	/** Drops the registered pattern, then lets the ASM go on. */
	public void resetEnrollment(Bundle data, Bundle addInfo) {
		lockManager.reset();
		handler.sendEmptyMessage(STAGE_RESET_DONE);
	}

	public void release() {
		if (lockManager.getiAuthenPatternResult() == this) {
			lockManager.setAuthenPatternResult(null);
		}
	}

	@Override
	public boolean patternResult(int resultCode, byte[] data, short length, Bundle extras) {
		Bundle result = new Bundle();
		if (resultCode == 3) {
			result.putBoolean("usercancel", true);
		} else if (resultCode == 0 || resultCode == 5) {
			result.putByteArray("uvtoken", data);
		} else if (resultCode == 1) {
			if (length < PatternDesign.getInstance(context).getMaxWrongCnt()) {
				return true;
			}
			result.putBoolean("internalerror", true);
			result.putShort("internalerrorcode", VERIFY_FAILED);
		} else {
			result.putBoolean("internalerror", true);
			result.putShort("internalerrorcode", length);
		}
		release();
		Message msg = handler.obtainMessage(resultStage);
		msg.setData(result);
		handler.sendMessage(msg);
		return true;
	}
}
