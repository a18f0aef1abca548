/*
 * Runs one fingerprint check and reports its outcome to a caller through a ResultReceiver.
 * onCreate checks the system feature, the fingerprint hardware, enrolled fingerprints and the
 * permission, then gets a KeyStore and prepares an HMAC-SHA256 Mac from a key that requires user
 * authentication, creating that key if it is absent. startAuthenticate shows the system
 * BiometricPrompt with the Mac as its CryptoObject. On success the callback computes an HMAC over
 * a fixed message and returns it; every other path sends an integer result code. Each response
 * goes through doFinish, which sends to the receiver read from the launching intent, then drops
 * that receiver and finishes the activity.
 */
package com.dalleria.oms.asm.api.dialog.ui.mfinger.biometric;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ResultReceiver;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.priretec.fido.rsa.StringTableA;
import com.priretec.fido.tlv.AuthenticatorRecord;
import com.priretec.fido.tlv.TlvParser;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSFingerPrintManager;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.asm.context.FailAuthContext;
import com.dalleria.oms.asm.db.KeyMaterial;
import com.dalleria.oms.asm.db.AuthIndexHolder;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

/**
 * Result codes sent under "resultCode": 0 success with HMAC bytes, 1 cancel, -1 generic error, -2
 * key setup error, -3 key not found, 243 lockout, 244 key creation failure, and 2000 plus the
 * prompt's error code for other prompt errors.
 */
public class BiometricPromptMainAcitivity extends ASMSuperProcessorActivity {
    private static final String CLASS_NAME = "BiometricPromptMainAcitivity";
    /**
     * Keystore alias of the HMAC key, shared by initCipher, createKey, deleteKey and the alias
     * check in the success callback.
     */
    private static final String KEY_NAME = "RAON_MFiNGER_WARP";
    /**
     * Fixed input to the HMAC on success, encoded with the platform default charset, so the
     * returned bytes depend only on the key.
     */
    private static final String MESSAGE = "secret message11";
    /**
     * Replaced with a new Mac on every initCipher call that passes the API check; it is null
     * before the first such call.
     */
    private Mac mMac;
    /**
     * Set in onCreate; initCipher, createKey and deleteKey each call load(null) on it before
     * reading or writing entries.
     */
    private KeyStore mKeyStore;
    /**
     * Used only inside createKey.
     */
    private KeyGenerator mKeyGenerator;

    private KeyguardManager mKeyguardManager;
    /**
     * Built only on API 28 and above, where the BiometricPrompt class exists.
     */
    private BiometricPrompt mBiometricPrompt;
    /**
     * Cleared after the first send in doFinish, so any later response on the same instance is only
     * logged and never reaches the caller.
     */
    private ResultReceiver mResultReceiver = null;

    // 지문 인식 실패 횟수
    private int mAuthFailCount = 0;

    // BiometricPrompt 실패 코드에 더하는 BASE 값
    private int BIOMETRICPROMPT_ERRORCODE = 2000;

    /**
     * Holds the HMAC tag from doFinal; it is a MAC, not ciphertext.
     */
    byte[] mEncryptedMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
        setContentView(getResourceId(StringTableA.decode(""), AuthenticatorRecord.decryptString("")));

        Intent intent = getIntent();

        // The caller's receiver must be in the "receiver" extra; without it, doFinish logs and
        // returns, and no result is delivered.
        mResultReceiver = intent.getParcelableExtra("receiver");
        //지문인식 실패 횟수 초기화
        mAuthFailCount = 0;

        // 해당 단말이 BiometricPrompt 를 Support 하는지 확인한다.
        if( !isSupportBiometricPrompt() ) {
            OnePassLogger.w(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
            OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString("" ));
            return;
        }
        // 지원되는 단말인지 체크한다.
        if(!isHardwareSupported(BiometricPromptMainAcitivity.this)) {
            OnePassLogger.w(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
            OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString( "" ));
            return;
        }

        // 지문등록이 되어 있는지 확인한다.
        if(!isFingerprintAvailable(BiometricPromptMainAcitivity.this)) {
            OnePassLogger.w(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
            OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString("" ));
            return;
        }

        // Fingerprint Permission 을 체크 확인.
        if( !isPermissionGranted(BiometricPromptMainAcitivity.this) ){
            OnePassLogger.w(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
            OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString("" ));
            return;
        }

        // If the keystore cannot be obtained, passError sends -1, which uses up the receiver, so
        // later responses from this run are only logged.
        try {
            mKeyStore = KeyStore.getInstance(StringTableA.decode(""));
        } catch ( Exception e ) {
            OnePassLogger.e(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode("")+e.getMessage());
            passError();
        }

        // A missing key is handled once: with code 1, createKey runs, then initCipher is retried.
        // For example, on first use getKey returns null, giving 1; createKey succeeds; the retry
        // returns 0 and the prompt starts. If the retry fails, -2 is sent.
        int initCode = initCipher();
        switch (initCode) {
            case 0: // cipher 초기화 성공.
                OnePassLogger.i(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
                startAuthenticate();
                break;
            case 1: // 등록된 키 값이 없음.
                if(createKey()) {
                    if(initCipher() == 0) {
                        OnePassLogger.i(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
                        startAuthenticate();
                        break;
                    } else {
                        OnePassLogger.e(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
                        wrapKeyError();
                        OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
                        return;
                    }
                } else {
                    // createKey has already sent 244 through passError(244) before returning
                    // false, so only logging is left here.
                    OnePassLogger.w(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
                    OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
                    return;
                }

            // Both an API level below 23 and an unexpected exception during Mac setup are reported
            // to the caller as a key error, -2.
            case -1: // Build Version이 Android 6(M) 미만인 경우
            case 255: // 예외 발생
                wrapKeyError();
                OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
                return;
        }

        OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
    }

    /**
     * 지문 인증을 시작한다.
     */
    private void startAuthenticate() {
        // Runs only after initCipher has returned 0 in onCreate, so the key exists and can
        // initialise a Mac.
        OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));

        // Re-runs setup so the CryptoObject wraps a new, freshly initialised Mac; the return code
        // is not checked here.
        initCipher();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Labels come from the getters below, which fall back to string resources. The
            // negative button runs on the main executor and reports a cancel, code 1.
            mBiometricPrompt = new BiometricPrompt.Builder(BiometricPromptMainAcitivity.this)
                    .setDescription(getDescStr(BiometricPromptMainAcitivity.this))
                    .setTitle(getTitleStr(BiometricPromptMainAcitivity.this))
                    .setSubtitle(getSubTitleStr(BiometricPromptMainAcitivity.this))
                    .setNegativeButton(getCancelStr(BiometricPromptMainAcitivity.this), this.getMainExecutor(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OnePassLogger.i(CLASS_NAME, KeyMaterial.unmask(""), AuthIndexHolder.unmask(""));
                            onCancel();
                        }
                    })
                    .build();

            CancellationSignal mCancellationSignal = new CancellationSignal();
            BiometricPrompt.AuthenticationCallback mCallBack = getAuthenticationCallback();

            // The Mac is passed as the CryptoObject so that a successful authentication allows
            // doFinal with the auth-bound key in the success callback.
            if (mMac != null) {
                OnePassLogger.i(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
                mBiometricPrompt.authenticate(new BiometricPrompt.CryptoObject(mMac), mCancellationSignal, this.getMainExecutor(), mCallBack);
            }
        }

        OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
    }

    /**
     * Light Mode Navi 바 적용
     */
    private void setLightNavigationBar() {
        //안드로이드 기기가 선택한 버전에 따라서 다르게 작동
        final View view = getWindow().getDecorView();

        Window win = getWindow();
        // From API 27 on, the light navigation bar flag is set, plus the light status bar flag
        // when the manager asks for it. Below API 27 both branches set only the translucent
        // navigation flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            if( OMSManager.GetLightStatusBar()){
                view.setSystemUiVisibility( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR );
            }else {
                view.setSystemUiVisibility(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                        | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        } else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1 ){

            win.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION ,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION  );
        }else {
            win.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION ,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION  );
        }


    }

    @Override
    protected void onPause() {
        // Any pause reports a cancel (code 1) and finishes. If a result was already sent, the
        // receiver is null and doFinish only logs.
        super.onPause();
        OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
        onCancel();
        OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A configuration change delivered to this activity also ends it with a cancel, code 1.
        super.onConfigurationChanged(newConfig);
        OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
        onCancel();
        OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
    }


    // 뒤로 가기는 무시한다.
    @Override
    public void onBackPressed() {
        // super is not called, so the back key neither finishes the activity nor sends a result.
        OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
        OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
    }

    private BiometricPrompt.AuthenticationCallback getAuthenticationCallback() {
        // All responses from the prompt are turned into result codes here. Help and failed
        // attempts leave the prompt open; errors and success end the activity.
        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                OnePassLogger.d(CLASS_NAME, FailAuthContext.unscrambleString(""), TlvParser.xorDecode(""));
                OnePassLogger.i(CLASS_NAME, FailAuthContext.unscrambleString(""), TlvParser.xorDecode("")+errorCode);
                OnePassLogger.i(CLASS_NAME, FailAuthContext.unscrambleString(""), TlvParser.xorDecode("")+errString);
                // Timeout and user cancel send 1. Lockouts send 243 when no failed attempt was
                // counted in this activity, otherwise -1. Any other code is offset by 2000:
                // BIOMETRIC_ERROR_HW_UNAVAILABLE (1) is sent as 2001.
                switch (errorCode) {
                    case BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT:
                        // 지문 인식 시간 초과
                    case BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED:
                        // 사용자 취소
                        onCancel();
                        break;
                    case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT:
                        // 지문 인식 잠금
                    case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT:
                        // 지문 인식 영구 잠금
                        if(mAuthFailCount <= 0) {
                            onLockout();
                        } else if (mAuthFailCount > 0) {
                            passError(-1);
                        } else {
                            passError(BIOMETRICPROMPT_ERRORCODE + errorCode);
                        }
                        break;
                    default: // 그 외
                        passError(BIOMETRICPROMPT_ERRORCODE + errorCode);
                        break;
                }

                OnePassLogger.d(CLASS_NAME, FailAuthContext.unscrambleString(""), TlvParser.xorDecode(""));
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                super.onAuthenticationHelp(helpCode, helpString);
                // Help messages are only logged; the prompt stays up and no result is sent.
                OnePassLogger.i(CLASS_NAME, FailAuthContext.unscrambleString(""), TlvParser.xorDecode("")+helpCode);
                OnePassLogger.i(CLASS_NAME, FailAuthContext.unscrambleString(""), TlvParser.xorDecode("")+helpString);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                OnePassLogger.d(CLASS_NAME, TlvParser.xorDecode(""), FailAuthContext.unscrambleString(""));

                Intent responseIntent = new Intent();
                Bundle responseBundle = new Bundle();

                try {
                    // doFinal computes the HMAC over MESSAGE and resets the Mac. The tag goes into
                    // the bundle with code 0, and the bundle is sent through doFinish.
                    mEncryptedMessage = mMac.doFinal(MESSAGE.getBytes());
                    responseBundle.putInt("resultCode", 0);
                    responseBundle.putByteArray(TlvParser.xorDecode(""), mEncryptedMessage);
                    responseIntent.putExtra("data", responseBundle);

                    doFinish(responseIntent);
                } catch (ProviderException pe) {
                    OnePassLogger.e(CLASS_NAME, FailAuthContext.unscrambleString(""), new StringBuilder().insert(0, TlvParser.xorDecode("")).append(pe.getMessage()).toString());
                    try {
                        if(mKeyStore.containsAlias(KEY_NAME)) {
                            deleteKey();
                        }
                    } catch ( Exception e ) {
                        OnePassLogger.e(CLASS_NAME, FailAuthContext.unscrambleString(""), new StringBuilder().insert(0, TlvParser.xorDecode("")).append(e.getMessage()).toString());
                        passError();
                    }
                    responseBundle.putInt("resultCode", -2);
                    responseIntent.putExtra("data", responseBundle);

                    doFinish(responseIntent);
                    OnePassLogger.d(CLASS_NAME, FailAuthContext.unscrambleString(""), TlvParser.xorDecode(""));
                    return;
                } catch( Exception e ) {
                    // Any other failure while computing or sending the tag is reported as -1.
                    OnePassLogger.e(CLASS_NAME, FailAuthContext.unscrambleString(""), new StringBuilder().insert(0, TlvParser.xorDecode("")).append(e.getMessage()).toString());
                    passError();
                }
                OnePassLogger.d(CLASS_NAME, FailAuthContext.unscrambleString(""), TlvParser.xorDecode(""));
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // Counts non-matching attempts for this activity only; the lockout branch in
                // onAuthenticationError uses it to choose between 243 and -1.
                mAuthFailCount++;
                OnePassLogger.d(CLASS_NAME, FailAuthContext.unscrambleString(""), TlvParser.xorDecode(""));
                OnePassLogger.d(CLASS_NAME, FailAuthContext.unscrambleString(""), TlvParser.xorDecode(""));
            }
        };
    }


    /**
     * 단말의 시스템 기능으로 BiometricPrompt 지원 여부를 체크한다.
     *
     * @return true : BIOMETRIC 기능 사용 가능 ,  false : BIOMETRIC 기능 사용 불가능
     */
    private boolean isSupportBiometricPrompt() {
        OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
        // Asks PackageManager whether the named system feature is present; false makes onCreate
        // stop before any keystore work.
        boolean result = getPackageManager().hasSystemFeature(StringTableA.decode(""));
        if(result) {
            OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
        } else {
            OnePassLogger.i(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
            OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
            return false;
        }

        return true;
    }

    /**
     * 해당 API level이 BiometricPrompt를 사용가능한지
     */
    public static boolean isBiometricPromptEnabled() {
        // Reports only the API level (true from 28 up) and says nothing about hardware or
        // enrollment.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);
    }

    /**
     * 지원되는 단말인지 체크한다.
     *
     * @return : true 단말 지원, fales 단말 미지원
     */
    public static boolean isHardwareSupported(Context context) {
        OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
        // Answers through FingerprintManagerCompat, which covers API levels below the platform
        // fingerprint service.
        return fingerprintManager.isHardwareDetected();
    }

    /**
     * 지문 등록여부 체크
     *
     * @return : true 지문등록 되어있음, false : 지문등록 되어있지않음.
     */
    public static boolean isFingerprintAvailable(Context context) {
        OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
        // True only when at least one fingerprint is enrolled, which a key requiring user
        // authentication needs before it can be used.
        return fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * 단말의 Fingerprint permission 체크
     *
     * @return : true permission 있음, false : permission 없음
     */
    public static boolean isPermissionGranted(Context context) {
        // 0 is the value of PackageManager.PERMISSION_GRANTED.
        return ( ActivityCompat.checkSelfPermission( context, StringTableA.decode("") ) == 0 );
    }

    /**
     * 암호 설정
     * 0 : 정상
     * 1 : 키 없음 또는 키 오류
     * 255 : 그 외 예외
     * -1 : 지원하지 않는 OS 버전
     */
    private int initCipher() {
        OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));

        // Android keystore keys with KeyGenParameterSpec need API 23, so older devices get -1
        // without touching the keystore.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            OnePassLogger.i(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
            OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
            return -1;
        }

        try {
            mKeyStore.load(null);
            // The Mac is replaced before the key lookup, so after a return of 1 mMac holds a Mac
            // that is not initialised.
            mMac = Mac.getInstance("HmacSHA256", AuthenticatorRecord.decryptString(""));

            // The Android keystore takes no password for this entry, so null is passed; a missing
            // alias gives null and the code 1.
            SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);

            if( key == null ) {
                OnePassLogger.w(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
                OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
                return 1;
            }

            // A key invalidated by a new enrollment throws a subclass of InvalidKeyException here.
            // That is caught below as 1, and createKey then generates a key under the same alias.
            mMac.init(key);

            OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
            return 0;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException | ProviderException e) {
            OnePassLogger.e(CLASS_NAME, StringTableA.decode(""), new StringBuilder().insert(0, AuthenticatorRecord.decryptString("")).append(e.getMessage()).toString());
            OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
            return 1;
        } catch( Exception e ) {
            OnePassLogger.e(CLASS_NAME, StringTableA.decode(""), new StringBuilder().insert(0, AuthenticatorRecord.decryptString("")).append(e.getMessage()).toString());
            OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
            return 255;
        }
    }

    /**
     * Create Fingerprint Key
     *
     * @return true : 암호화 키 생성 성공, false : 암호화 키 생성 실패
     */
    public boolean createKey() {
        OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));

        try {
            // The key is for PURPOSE_SIGN, which covers HMAC, and needs user authentication for
            // each use. From API 24 it is also invalidated when biometrics are newly enrolled.
            // Below API 23 nothing is generated, yet true is returned; onCreate never reaches this
            // method there, because initCipher returns -1 first.
            mKeyStore.load(null);
            mKeyGenerator = KeyGenerator.getInstance("HmacSHA256",
                    AuthenticatorRecord.decryptString(""));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_NAME,
                        KeyProperties.PURPOSE_SIGN).setUserAuthenticationRequired(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setInvalidatedByBiometricEnrollment(true);
                }
                mKeyGenerator.init(builder.build());
                mKeyGenerator.generateKey();
            }

        } catch( Exception e ) {
            OnePassLogger.e(CLASS_NAME, StringTableA.decode(""), new StringBuilder().insert(0, AuthenticatorRecord.decryptString("")).append(e.getMessage()).toString());
            // The failure is sent to the caller here, with code 244, before false is returned, so
            // callers must not send another result.
            passError(244);
            OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
            return false;
        }
        OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
        return true;
    }

    /**
     * 생성된 키값 삭제
     */
    public void deleteKey(){
        OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
        // Loads the keystore and removes the alias. A failure sends -1 and uses up the receiver.
        try {
            mKeyStore.load(null);
            mKeyStore.deleteEntry(KEY_NAME);
        } catch ( Exception e ) {
            OnePassLogger.e(CLASS_NAME, StringTableA.decode(""), new StringBuilder().insert(0, AuthenticatorRecord.decryptString("")).append(e.getMessage()).toString());
            passError();
        }
        OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString("" ));
    }

    /**
     * 사용자가 직접 종료
     */
    public void onCancel() {
        OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
        // Code 1 is shared by the negative button, user cancel, timeout, pause and configuration
        // change.
        Intent responseIntent = new Intent();
        Bundle responseBundle = new Bundle();

        responseBundle.putInt("resultCode", 1);
        responseIntent.putExtra("data", responseBundle);
        doFinish(responseIntent);

        OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
    }

    /**
     * 특정 Code로 응답
     *
     * @param code
     */
    private void passError(int code) {
        // The single sender for arbitrary codes: passError(), the 244 key creation failure and the
        // 2000 plus error offsets all come through here.
        OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));

        OnePassLogger.i(CLASS_NAME, AuthenticatorRecord.decryptString(""), new StringBuilder().insert(0, StringTableA.decode("")).append(code).toString());

        Intent responseIntent = new Intent();
        Bundle responseBundle = new Bundle();

        responseBundle.putInt("resultCode", code);
        responseIntent.putExtra("data", responseBundle);
        doFinish(responseIntent);

        OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
    }

    /**
     * 에러 응답
     */
    public void passError() {
        OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
        // -1 is the generic failure code, also sent directly for lockouts after failed attempts.
        passError(-1);
        OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
    }

    /**
     * 지문 인식 Lock처리
     * -> 잠금 오류를 Call Back으로 응답 받았을 때 호출된다.
     */
    public void onLockout() {
        OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));

        Intent responseIntent = new Intent();
        Bundle responseBundle = new Bundle();

        // 243 is sent only when the prompt reports a lockout and this activity counted no failed
        // attempts.
        responseBundle.putInt("resultCode", 243);
        responseIntent.putExtra("data", responseBundle);
        doFinish(responseIntent);

        OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
    }

    /**
     * 키 초기화 오류 응답
     */
    public void wrapKeyError() {
        OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));

        Intent responseIntent = new Intent();
        Bundle responseBundle = new Bundle();

        // -2 means the Mac could not be prepared; the provider failure path in the success
        // callback builds the same code itself.
        responseBundle.putInt("resultCode", -2);
        responseIntent.putExtra("data", responseBundle);
        doFinish(responseIntent);

        OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
    }

    /**
     * 키 없음 오류 응답
     */
    public void keyNotFoundError() {
        OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));

        Intent responseIntent = new Intent();
        Bundle responseBundle = new Bundle();

        // Sends -3 with the same bundle layout as the other responses.
        responseBundle.putInt("resultCode", -3);
        responseIntent.putExtra("data", responseBundle);
        doFinish(responseIntent);

        OnePassLogger.d(CLASS_NAME, StringTableA.decode(""), AuthenticatorRecord.decryptString(""));
    }

    /**
     * BiometricPrompt 화면 종료
     *
     * @param intent
     */
    private void doFinish(Intent intent) {
        OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));

        // Without a receiver the activity neither sends nor finishes, so it stays open.
        if (mResultReceiver == null) {
            OnePassLogger.w(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
            OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
            return;
        }
        // The receiver gets the intent's extras, a Bundle whose "data" entry is the response
        // bundle holding "resultCode" and, on success, the tag. Clearing the receiver right after
        // ensures at most one delivery.
        mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, intent.getExtras());
        mResultReceiver = null;
        finish();

        OnePassLogger.d(CLASS_NAME, AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
    }


    @Override
    public int getResourceId(String propertyType, String propertyName) {
        String pkName = getPackageName();
        // Looks up a resource by name and type in this app's package; getIdentifier returns 0 when
        // nothing matches.
        return getResources().getIdentifier(propertyName, propertyType, pkName);
    }

    private String getTitleStr(Context context) {
        String title = OMSFingerPrintManager.GetBiometricTitle();
        // A null or empty configured title falls back to the string resource.
        if( title == null || title.equals("") ) {
            return context.getResources().getString( getResourceId(StringTableA.decode(""),AuthenticatorRecord.decryptString("")) );
        } else {
            return title;
        }
    }

    private String getSubTitleStr(Context context) {
        String subtitle = OMSFingerPrintManager.GetBiometricSubTitle();
        // Only null falls back here, so an empty configured subtitle is shown as empty, unlike the
        // title, description and cancel label.
        if( subtitle == null ) {
            return context.getResources().getString( getResourceId(StringTableA.decode(""),AuthenticatorRecord.decryptString("")) );
        } else {
            return subtitle;
        }
    }

    private String getDescStr(Context context) {
        String desc = OMSFingerPrintManager.GetBiometricDescription();
        // Same fallback rule as the title: null or empty uses the string resource.
        if( desc == null || desc.equals("") ) {
            return context.getResources().getString( getResourceId(AuthenticatorRecord.decryptString(""),StringTableA.decode("")) );
        } else {
            return desc;
        }
    }

    private String getCancelStr(Context context) {
        String cancel = OMSFingerPrintManager.GetBiometricCancel();
        // The result labels the negative button, whose click is reported as cancel, code 1.
        if( cancel == null || cancel.equals("") ) {
            return context.getResources().getString( getResourceId(StringTableA.decode(""),AuthenticatorRecord.decryptString("")) );
        } else {
            return cancel;
        }
    }

}
