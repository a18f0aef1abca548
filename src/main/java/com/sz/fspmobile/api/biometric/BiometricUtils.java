package com.sz.fspmobile.api.biometric;

import android.os.Build;

/**
 * 생체 인증 지원 확인
 */
public class BiometricUtils {

	/**
	 * BiometricPrompt 는 Android P(28) 부터 쓸 수 있다.
	 */
	public static boolean isBiometricPromptEnabled() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
	}
}
