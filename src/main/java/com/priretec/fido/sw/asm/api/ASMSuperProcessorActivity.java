package com.priretec.fido.sw.asm.api;

import android.app.Activity;

/**
 * Base of the authenticator's own screens (PIN, fingerprint, BiometricPrompt) started by the in-app ASM.
 */
public class ASMSuperProcessorActivity extends Activity {
	public int getResourceId(String defType, String name) {
		return getResources().getIdentifier(name, defType, getPackageName());
	}
}
