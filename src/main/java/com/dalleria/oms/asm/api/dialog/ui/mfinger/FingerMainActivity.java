/*
 * Runs a fingerprint-gated HMAC signature and returns the outcome to the caller. onCreate reads a
 * request code, a ResultReceiver and an on-screen list from the launching intent, checks for
 * fingerprint hardware, a keyguard service and enrolled fingerprints, and then calls doProcess.
 * startAuth loads an HMAC-SHA256 key from the key store into mMac, creating the key when
 * initCipher reports it missing, and shows a dialog fragment that holds that Mac as its crypto
 * object. When onOk is called, the Mac signs a fixed message and the signature goes back in a
 * result bundle. Each outcome is sent through doFinish as one bundle holding a resultCode, which
 * then closes the activity.
 */
package com.dalleria.oms.asm.api.dialog.ui.mfinger;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSFingerPrintManager;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.asm.db.RegisterInfoColumns;
import com.dalleria.oms.auth.utility.crypto.ElementParser;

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
 * The overridden onOk, onCancel, onLockout, passError(int) and getResourceId are the callbacks
 * this activity supplies to its superclass or to FingerPrintInterface; they share mKeyStore, mMac,
 * KEY_NAME, mFragment and mResultReceiver.
 */
public class FingerMainActivity extends com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity implements FingerPrintInterface {

	private final String CLASS_NAME = "FingerMainActivity";
	private final String DIALOG_FRAGMENT_TAG = "myFragment";
	/**
	 * onOk runs the bytes of this fixed text through the authenticated Mac. It uses getBytes()
	 * with the default charset, so changing the text or the charset changes every signature
	 * returned.
	 */
	private final String MESSAGE = "secret message11";

	private KeyStore mKeyStore;
	private KeyGenerator mKeyGenerator;
	private KeyguardManager mKeyguardManager;
	private FingerprintManager mFingerprintManager;
	private FingerprintAuthenticationDialogFragment mFragment;

	/**
	 * This is the key store alias of the HMAC key. onCreate may replace it with the intent's
	 * "wrap_key" extra, and initCipher, createKey, deleteKey and onOk all read it, so it must be
	 * final before doProcess runs.
	 */
	private String KEY_NAME = "RAON_MFiNGER_WARP";
	private Mac mMac;
	/**
	 * Holds the HMAC output of MESSAGE, set in onOk and put into the success bundle.
	 */
	byte[] mEncryptedMessage;

	/**
	 * The request code from the "req" extra, or -1 when it is absent. doProcess starts
	 * authentication only for 1 or 2, and onOk sends its results only when this is not -1.
	 */
	int mCurrentRequest = -1;
	/**
	 * Cleared by each doProcess. onOk sets it on the first general signing failure to allow one
	 * retry, and a second failure cancels.
	 */
	private boolean mIsAuthFail = false;
	/**
	 * doFinish sends through this receiver once and then nulls it, so only the first result
	 * reaches the caller. Later doFinish calls log and return without finishing.
	 */
	private ResultReceiver mResultReceiver = null;
	private String[] mOnScreenList = null;
	Button okButton, deleteKeyButton;

	/**
	 * Returns true only on API 23 or higher, when a FingerprintManager exists and reports
	 * hardware. Enrolled fingerprints are checked separately in onCreate.
	 */
	private boolean isEnableOSFinger(Context context) {

		OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
			if (fingerprintManager != null) {

				OnePassLogger.i(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));
				if (fingerprintManager.isHardwareDetected()) {

					OnePassLogger.i(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));
					OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));

					return true;
				}
			}
		}

		OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();

		OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));

		// If the authentication dialog is showing when the activity pauses, it is dismissed and a
		// cancel with resultCode 1 is reported. A visible fragment whose dialog is not showing is
		// left as it is.
		if(mFragment != null && mFragment.isVisible()) {
			if(mFragment.getDialog() == null || !mFragment.getDialog().isShowing()) {
				return ;
			}

			mFragment.dismiss();
			onCancel();
		}

		OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
		OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
	}

	@Override
	public void onResume() {
		super.onResume();
		OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
		OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
	}

	private void doProcess() {

		OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));

		mIsAuthFail = false;

		// Request codes 1 and 2 both start authentication. Any other value, including the default
		// -1, starts nothing and sends no result.
		switch (mCurrentRequest) {
			case 1 :
				startAuth();
				break;

			case 2 :
				startAuth();
				break ;
		}

		OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));

		int id;
		Intent intent = this.getIntent();
		mCurrentRequest = intent.getIntExtra("req", mCurrentRequest);
		mResultReceiver = intent.getParcelableExtra("receiver");
		mOnScreenList = intent.getStringArrayExtra("onScreen");

		// The layout is looked up by name through getResourceId rather than through a generated
		// constant.
		id = this.getResourceId(ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
		setContentView(id);

		// Each failed check reports resultCode -1 through passError and returns before any key
		// work.
		if (!isEnableOSFinger(this)) {

			OnePassLogger.w(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
			OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
			passError();
			return;
		}

		mKeyguardManager = (KeyguardManager) getSystemService(ElementParser.xorDecode(""));
		if (mKeyguardManager == null) {

			OnePassLogger.w(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));
			OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));

			passError();
			return;
		}

		mFingerprintManager = (FingerprintManager) getSystemService(RegisterInfoColumns.unmask(""));
		if (mFingerprintManager == null) {

			OnePassLogger.w(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
			OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
			passError();
			return;

		}

		this.setCustomTheme();

		// A key store failure reports -1 but does not return, so execution goes on to the
		// enrolled-fingerprint check.
		try {
			mKeyStore = KeyStore.getInstance(ElementParser.xorDecode(""));
		} catch (Exception e) {

			OnePassLogger.e(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode("") + e.getMessage());
			passError();
		}


		// Without enrolled fingerprints the sensor cannot accept a finger, so the request ends
		// with -1.
		if( mFingerprintManager.hasEnrolledFingerprints() == false )
		{

			OnePassLogger.e(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));
			passError();

			OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));

			return;
		}

		// For authenticators that ASMUtility.isPrivateCertAuthnr picks out from the "aaid" bytes,
		// turned into text with the default charset, a "wrap_key" extra overrides the alias.
		// Otherwise KEY_NAME keeps its initial value.
		byte[] aaid = getIntent().getByteArrayExtra("aaid");
		if(aaid != null) {
			boolean isPrivate = ASMUtility.isPrivateCertAuthnr(new String(aaid));

			if(isPrivate) {
				getIntent();
				String wrapKey = getIntent().getStringExtra("wrap_key");
				if(wrapKey != null) {

					OnePassLogger.i(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));

					KEY_NAME = wrapKey;
				}
			}
		}
		doProcess();

		OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));
	}

	/**
	 * Inflates a layout without attaching it, only to inspect it. If the area view's background is
	 * a plain ColorDrawable whose color equals a named color, the activity switches to a named
	 * theme.
	 */
	private void setCustomTheme() {

		OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));

		LayoutInflater inflater = (LayoutInflater)this.getSystemService(RegisterInfoColumns.unmask(""));
		View containerLayout = null;

		int containerLayoutResID = 0;
		containerLayoutResID = OMSFingerPrintManager.GetFingerPrintLayout();

		// A layout id of 0 or less means no custom layout was set, so the layout named by
		// FingerPrintInterfaceUI.resName_containerLayout is used instead.
		if (containerLayoutResID > 0) {
			containerLayout = inflater.inflate(containerLayoutResID, null);
		} else {
			containerLayout = inflater.inflate( this.getResourceId(ElementParser.xorDecode(""), FingerPrintInterfaceUI.resName_containerLayout) , null);
		}

		LinearLayout areaLayout = (LinearLayout) containerLayout.findViewById(this.getResourceId(RegisterInfoColumns.unmask(""), ElementParser.xorDecode("")));

		if(areaLayout != null) {
			Drawable bg = areaLayout.getBackground();
			// Backgrounds that are not a ColorDrawable, such as images or gradients, leave the
			// theme unchanged.
			if(bg instanceof ColorDrawable) {

				ColorDrawable colorDrawable = (ColorDrawable)bg;
				int color = colorDrawable.getColor();

				Color.parseColor(RegisterInfoColumns.unmask(""));

				if(color == Color.parseColor(ElementParser.xorDecode(""))){
					setTheme(this.getResourceId(RegisterInfoColumns.unmask(""), ElementParser.xorDecode("")));
				}
			}
		}

		OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));
	}

	/**
	 * Removes the entry under KEY_NAME. The next initCipher then returns 1, which makes startAuth
	 * generate a fresh key; load(null) prepares the key store before the entry is accessed.
	 */
	public void deleteKey() {
		OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));

		try {
			mKeyStore.load(null);
			mKeyStore.deleteEntry(KEY_NAME);
		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask("") + e.getMessage());
			passError();
		}

		OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
	}

	/**
	 * Builds a new dialog fragment, prepares mMac through initCipher and shows the dialog only
	 * when mMac is ready. Result 1 leads to createKey and a single second initCipher; any other
	 * non-zero result, such as 0xFF on error or -1 below API 23, is reported as -2 through
	 * wrapKeyError.
	 */
	public void startAuth() {

		OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));

		mFingerprintManager = (FingerprintManager) getSystemService(ElementParser.xorDecode(""));
		try {
			mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, RegisterInfoColumns.unmask(""));
		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask("") + e.getMessage());
			passError();
		}
		mFragment = new FingerprintAuthenticationDialogFragment();

		mFragment.setFingerprintManager(mFingerprintManager);

		// For example, on a first run with nothing stored, initCipher returns 1, createKey
		// generates the key, the second initCipher returns 0, and the dialog is shown.
		int result = initCipher();

		OnePassLogger.i(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask("") + result);
		if (result == 0) {
			OnePassLogger.i(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));

			// The CryptoObject binds the Mac to the fingerprint operation. Because the key
			// requires user authentication, the Mac can produce output only after the sensor
			// accepts a finger.
			mFragment.setCryptoObject(new FingerprintManager.CryptoObject(mMac));
			mFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT_AUTH);
			mFragment.setOnScreenList(mOnScreenList);
			// The dialog is not cancelable, so it closes only through the activity's own cancel,
			// lockout, error or success paths.
			mFragment.setCancelable(false);
			mFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);

		}
		else if(result == 1) {
			// When createKey fails it has already reported 244 through passError, so this branch
			// only returns.
			boolean success = createKey();
			if(!success) {
				OnePassLogger.w(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));

				OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
				return ;
			}


			result = initCipher();
			if(result != 0) {

				OnePassLogger.e(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
				wrapKeyError();

				OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
				return ;
			}

			OnePassLogger.i(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));

			mFragment.setCryptoObject(new FingerprintManager.CryptoObject(mMac));
			mFragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT_AUTH);
			mFragment.setOnScreenList(mOnScreenList);

			mFragment.setCancelable(false);
			mFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
		}
		else {
			OnePassLogger.e(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask("") + result);
			wrapKeyError();

			OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
			return ;
		}

		OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
	}

	// Returns 0 when the MAC is ready, 1 when the key is missing or unusable,
	// 0xFF on any other error and -1 below API 23.
	private int initCipher() {

		OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));

		SecretKey key;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {

				mKeyStore.load(null);
				mMac = Mac.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, RegisterInfoColumns.unmask(""));
				// getKey returns null when no entry exists under KEY_NAME, which is the first-run
				// case. It maps to 1 so that startAuth creates the key.
				key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
				if (key == null) {

					OnePassLogger.w(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));

					OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));

					return 1;
				}

				// When fingerprints are enrolled after the key was made, init throws
				// KeyPermanentlyInvalidatedException, a subclass of InvalidKeyException, because
				// createKey sets invalidation on API 24 and above. That lands in the 1 branch
				// below, so the key is regenerated under the same alias.
				mMac.init(key);
				OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
				return 0;
			} catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
					| NoSuchAlgorithmException | InvalidKeyException
					| ProviderException e) {
				// Key store and key errors map to 1, so startAuth creates the key and tries again.
				// Any other exception maps to 0xFF (255), which startAuth reports as -2.
				OnePassLogger.e(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask("") + e.getMessage());

				OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
				return 1;
			} catch (Exception e) {
				OnePassLogger.e(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask("") + e.getMessage());

				OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
				return 0xFF;
			}
		} else {

			OnePassLogger.i(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));

			OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
			return -1;

		}
	}

	@Override
	public void onOk() {

		OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));

		Intent data = new Intent();
		Bundle b = new Bundle();

		try {
			mEncryptedMessage = mMac.doFinal(MESSAGE.getBytes());
		} catch (ProviderException e) {
			OnePassLogger.e(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode("") + e.getMessage());

			try {
				if(mKeyStore.containsAlias(KEY_NAME)) {
					deleteKey();
				}
			} catch (Exception e2) {
				OnePassLogger.e(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode("") + e.getMessage());
				passError();
			}

			// When mCurrentRequest is -1 nothing is sent, and the activity stays open.
			if(mCurrentRequest != -1) {
				b.putInt("resultCode", -2);
				data.putExtra("data", b);

				mFragment = null;
				doFinish(data);
			}

			OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));
			return ;
		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode("") + e.getMessage());
			if(mIsAuthFail) {
				OnePassLogger.i(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));
				onCancel();

				OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));
				return ;
			}

			mIsAuthFail = true;
			// doProcess is not on this path, so mIsAuthFail stays true across the restarted
			// startAuth. The next general failure therefore goes to onCancel.
			if(mFragment != null && !mFragment.isVisible()) {
				startAuth();
			}

			OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));
			return ;
		}

		if(mCurrentRequest != -1) {

			b.putInt("resultCode", 0);
			b.putByteArray(RegisterInfoColumns.unmask(""), mEncryptedMessage);
			data.putExtra("data", b);

			doFinish(data);
		}

		OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
		return;
	}

	@Override
	public void onCancel() {
		OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));

		Intent data = new Intent();
		Bundle b = new Bundle();

		b.putInt("resultCode", 1);
		data.putExtra("data", b);

		doFinish(data);

		OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));
	}

	/**
	 * Takes a View so it can serve as a click handler, and sends the same cancel as onCancel.
	 */
	public void onClickCancel(View view) {
		onCancel();
	}

	/**
	 * Sends the same resultCode 1 bundle as onCancel.
	 */
	public void dailogCancelEvent() {
		OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));

		Intent data = new Intent();
		Bundle b = new Bundle();

		b.putInt("resultCode", 1);
		data.putExtra("data", b);

		doFinish(data);

		OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
	}


	@Override
	public void passError(int errorCode) {

		OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));

		OnePassLogger.i(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask("") + errorCode);

		Intent data = new Intent();
		Bundle b = new Bundle();

		b.putInt("resultCode", errorCode);
		data.putExtra("data", b);

		doFinish(data);

		OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
	}

	public void passError() {
		passError(-1);
	}

	@Override
	public void onLockout() {
		OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));

		Intent data = new Intent();
		Bundle b = new Bundle();

		b.putInt("resultCode", 243);
		data.putExtra("data", b);

		doFinish(data);

		OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
	}

	public void wrapKeyError() {
		OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));

		Intent data = new Intent();
		Bundle b = new Bundle();

		b.putInt("resultCode", -2);
		data.putExtra("data", b);
		doFinish(data);

		OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));
	}

	public void keyNotFoundError() {

		OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));

		Intent data = new Intent();
		Bundle b = new Bundle();

		b.putInt("resultCode", -3);
		data.putExtra("data", b);

		doFinish(data);

		OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
	}

	/**
	 * Generates an HMAC-SHA256 signing key under KEY_NAME that requires user authentication for
	 * each use, so mMac works only inside a fingerprint operation. On API 24 and above, enrolling
	 * new fingerprints invalidates the key. Any failure reports 244 and returns false.
	 */
	public boolean createKey() {

		OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));

		boolean success = false;
		KeyGenParameterSpec spec= null;
		KeyGenParameterSpec.Builder builder= null;

		try {
			mKeyStore.load(null);
			mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, ElementParser.xorDecode(""));

			builder= new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_SIGN)
					.setUserAuthenticationRequired(true);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				builder= builder.setInvalidatedByBiometricEnrollment(true);
			}

			spec= builder.build();
			mKeyGenerator.init(spec);
			mKeyGenerator.generateKey();

			success = true;
		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode("") + e.getMessage());
			passError(244);

			OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));
			return false;
		}

		OnePassLogger.d(CLASS_NAME, RegisterInfoColumns.unmask(""), ElementParser.xorDecode(""));
		return success;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if(mFragment != null) {
			if(mFragment.getFingerprintUiHelper() != null) {
				if(hasFocus) {
					mFragment.getFingerprintUiHelper().startIconAnimation();
				} else {
					mFragment.getFingerprintUiHelper().stopIconAnimation();
				}
			}
		}
	}

	@Override
	public int getResourceId(String extra, String component) {
		return this.getResources().getIdentifier(component, extra, this.getPackageName());
	}

	/**
	 * Sends the intent's extras, a bundle whose "data" entry holds the result bundle, under
	 * DIALOG_RESULT. It clears mFragment and the receiver before finish, so repeated calls after
	 * the first only log. Without a receiver, the activity does not finish.
	 */
	private void doFinish( Intent data) {
		OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));

		if(mResultReceiver == null) {
			OnePassLogger.w(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
			OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
			return ;
		}
		mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, data.getExtras());

		mFragment = null;
		mResultReceiver = null;
		FingerMainActivity.this.finish();

		OnePassLogger.d(CLASS_NAME, ElementParser.xorDecode(""), RegisterInfoColumns.unmask(""));
	}

}
