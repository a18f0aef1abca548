/*
 * Shows the fingerprint prompt dialog and drives it through one identify session. The constructor
 * stores the caller's listener and builds an internal wrapper that onCreate hands to startIdentify
 * on Android M and later. The wrapper updates the icon and help text, then either forwards the
 * event to the caller's listener or closes the dialog. Every close path checks mIsAnim: when true,
 * dismissDialog plays the exit animation and notifies on its end; when false, the close listener
 * is called at once. The close listener must be registered through onClickCloseFingerListener
 * before any close path runs, since those calls are not null-checked.
 */
package com.dalleria.oms.asm.api.dialog.samsungpass;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.fido.codec.ByteCodec;
import com.dalleria.common.OPHandler;
import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSFingerPrintManager;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.asm.command.Extension;
import com.dalleria.oms.asm.context.FailAuthContext;
import com.dalleria.oms.asm.db.AuthIndexHolder;
import com.dalleria.oms.asm.db.AuthenticatorInfo2;
import com.dalleria.oms.auth.utility.crypto.CertificateParser;
import com.dalleria.oms.auth.utility.crypto.ElementParser;
import com.samsung.android.authfw.pass.sdk.authenticator.FingerprintManager;
import com.samsung.android.authfw.pass.sdk.authenticator.FingerprintManager.FingerprintAuthenticateListener;
import com.samsung.android.sdk.pass.SpassInvalidStateException;

import java.util.ArrayList;

public class SPassFingerDialog extends Dialog implements View.OnClickListener {

	private static final String CLASS_NAME = "";
	/**
	 * Counts failed matches over the dialog's life; nothing in this class resets it, so it carries
	 * across retries within one dialog.
	 */
	private int mFingerVerifyCount = 0;
	/**
	 * Limit compared in onAuthenticationFailed: failures while the count is 0 to 4 schedule a
	 * retry, so the sixth failure (count 5) is forwarded to the caller.
	 */
	private final int MAX_COUNT = 5;

	// Handler What Value
	private final int DISMISS_CANCEL = 0;
	/**
	 * These values also serve as the exit state for dismissDialog; DISMISS_TRYOVER is only used
	 * that way, since the handler only branches on 0 and 1.
	 */
	private final int DISMISS_AUTHENTICATED = 1;
	private final int DISMISS_TRYOVER = 2;
	/**
	 * True only when an exit animation can run: an animation type is set, the device model is not
	 * matched by compareModelName, and the popup layout exists.
	 */
	private boolean mIsAnim = false;

	/**
	 * Animation resource ids chosen by setDirectionAnim; they keep their default 0 unless the type
	 * is UP_DOWN or DOWN_UP.
	 */
	private int mAnimStart;
	private int mAnimEnd;

	private Context mContext;
	/**
	 * Receives cancel and try-over outcomes; set by onClickCloseFingerListener.
	 */
	private setOnCloseFingerListener mSetOnCloseFingerListener;

	private FingerprintManager mFingerPrint;
	/**
	 * The caller's listener, which gets forwarded results.
	 */
	private FingerprintAuthenticateListener mFingerPrintAuthenticateListener;
	/**
	 * Internal wrapper created in the constructor and passed to startIdentify; it filters and
	 * reshapes events before they reach the caller's listener.
	 */
	private FingerprintAuthenticateListener mAuthenticateListener;

	private View mBtnFingerCancel;
	private ImageView mIvFingerView;
	private TextView mTvFingerHelpMsg;
	/**
	 * Root popup view that the enter and exit animations run on; null disables animation.
	 */
	private LinearLayout mLayoutPopup;

	private Animation anim;

	private AdditionalInfoContext mAdditionalInfoContext;

	/**
	 * Runs delayed steps on the handler's thread: what 0 comes from onAuthenticationFailed after a
	 * one second delay, and what 1 from onAuthenticationSucceeded after a one second delay.
	 */
	private OPHandler mHandler = new OPHandler() {

		@Override
		public void handleMessage(Message msg) {

			OnePassLogger.d(CLASS_NAME, Extension.decode(""), Extension.decode(""));

			if (msg.what == DISMISS_CANCEL) {

				// Exceptions raised here pick the exit: an invalid Spass state ends as try-over,
				// an illegal state retries, and any other exception closes as a cancel.
				try {
					int sdk_ver = android.os.Build.VERSION.SDK_INT;
				} catch (SpassInvalidStateException e) {
					OnePassLogger.e(CLASS_NAME, Extension.decode(""), Extension.decode("") + e.getMessage());
					OnePassLogger.e(CLASS_NAME, Extension.decode(""), Extension.decode("") + e.getType());
					if(mIsAnim){
						dismissDialog(DISMISS_TRYOVER);
					}else{
						mSetOnCloseFingerListener.onTryOver();
					}
				}
				catch (IllegalStateException e) {
					OnePassLogger.e(CLASS_NAME, Extension.decode(""), Extension.decode("") + e.getMessage());
					OnePassLogger.e(CLASS_NAME, Extension.decode(""), Extension.decode(""));

					// Re-sends what 0 to this same handler, so this branch repeats every half
					// second while the illegal state persists.
					mHandler.sendEmptyMessageDelayed(0, 500);
				} catch (Exception e) {
					OnePassLogger.e(CLASS_NAME, Extension.decode(""), Extension.decode("") + e.getMessage());
					if(mIsAnim){
						dismissDialog(DISMISS_CANCEL);
					}else{
						mSetOnCloseFingerListener.onClickClose();
					}
				}
			} else if (msg.what == DISMISS_AUTHENTICATED) {
				// Success is reported to the caller only after the exit animation ends, or at once
				// when there is no animation.
				if(mIsAnim){
					dismissDialog(DISMISS_AUTHENTICATED);
				}else{
					mFingerPrintAuthenticateListener.onAuthenticationSucceeded();
				}
			}
			OnePassLogger.d(CLASS_NAME, Extension.decode(""), Extension.decode(""));
		}
	};


	/**
	 * Only stores references; views and identification are set up later in onCreate, so the
	 * setters that touch views must not be called before the dialog is created.
	 */
	public SPassFingerDialog(Context context, FingerprintManager fingerPrint, FingerprintAuthenticateListener fingerPrintAuthenticateListener, int theme, AdditionalInfoContext _InfoContext) {
		super(context, theme);
		OnePassLogger.d(CLASS_NAME, "", FailAuthContext.decode(""));

		mContext = context;
		mFingerPrint = fingerPrint;
		mFingerPrintAuthenticateListener = fingerPrintAuthenticateListener;
		// Built here so the same wrapper instance is the one passed to startIdentify in onCreate.
		mAuthenticateListener = getFingerPrintListener();
		mAdditionalInfoContext = _InfoContext;

		OnePassLogger.d(CLASS_NAME, "", AuthIndexHolder.decode(""));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A fresh LayoutParams replaces the window's attributes; with dimAmount 0 the dim-behind
		// flag leaves the background undimmed.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.0f;
		getWindow().setAttributes(lpWindow);

		// Back key closes the dialog
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the back key, so the close goes through the same
				// animated or direct path as the cancel button.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(mIsAnim){
						dismissDialog(DISMISS_CANCEL);
					}else{
						mSetOnCloseFingerListener.onClickClose();
					}
					return true;
				}
				return false;
			}
		});

		// The light status bar flag exists from API 23, so it is applied only there and only when
		// OMSManager asks for it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode("") + OMSManager.GetLightStatusBar());
			if(OMSManager.GetLightStatusBar()){
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		}

		// A matched model gets the layout without animation, and the global animation type is set
		// to NONE before the check below, so that check leaves mIsAnim false.
		if(compareModelName()){
			setContentView(getResourceId(FailAuthContext.decode(""), AuthIndexHolder.decode("")));	// Using Not Support Animation
			// Set AnimationType
			OMSFingerPrintManager.SetAnimationType(OMSFingerPrintManager.AnimationType.NONE);
			mIsAnim = false;
		}else{
			setContentView(getResourceId(FailAuthContext.decode(""), AuthIndexHolder.decode("")));
		}

		// Any animation type other than NONE turns animation on and picks the enter and exit
		// resources.
		if(OMSFingerPrintManager.GetSpassAnimationType() != OMSFingerPrintManager.AnimationType.NONE){
			mIsAnim = true;
			setDirectionAnim();
		}

		// If the layout lacks the popup view, animation is turned off, because dismissDialog
		// animates that view.
		if((mLayoutPopup = (LinearLayout)findViewById(getResourceId(FailAuthContext.decode(""), AuthIndexHolder.decode("")))) == null){
			mIsAnim = false;
		}

		// Plays the enter animation loaded from mAnimStart on the popup.
		if(mIsAnim){
			anim = AnimationUtils.loadAnimation(mContext, mAnimStart);
			mLayoutPopup.startAnimation(anim);
		}

		mBtnFingerCancel = (View) findViewById(getResourceId(FailAuthContext.decode(""), AuthIndexHolder.decode("")));
		mIvFingerView = (ImageView) findViewById(getResourceId(FailAuthContext.decode(""), AuthIndexHolder.decode("")));
		mTvFingerHelpMsg = (TextView) findViewById(getResourceId(FailAuthContext.decode(""), AuthIndexHolder.decode("")));
		// The dialog itself handles the cancel click; see onClick.
		mBtnFingerCancel.setOnClickListener(this);

		// Identification starts only on API 23 and later; below that the dialog shows but receives
		// no fingerprint events.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			mFingerPrint.startIdentify(null, mAuthenticateListener);
		}

		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
	}

	/**
	 * Returns true when Build.MODEL contains any listed model as a substring, for example a listed
	 * entry that is a prefix of the device model matches. A null info context returns false.
	 */
	private boolean compareModelName(){
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
		if (mAdditionalInfoContext != null) {
			String[] vaildModels = mAdditionalInfoContext.getOnScreen();
			OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode("") + Build.MODEL);

			// A list from the info context takes precedence; the built-in SpassManager list plus
			// the entries added below is used only when the context gives none.
			if(vaildModels != null){
				for(String model : vaildModels){
					OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode("") + model);
					if(Build.MODEL.contains(model)){
						OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
						OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
						return true;
					}
				}

			}else{
				OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
				// Entries are appended to the list returned by SpassManager, and the loop below
				// checks them in order.
				ArrayList<String> samsung_validModdels = SpassManager.GetOnUIModelList();

				samsung_validModdels.add(FailAuthContext.decode(""));
				samsung_validModdels.add(AuthIndexHolder.decode(""));
				samsung_validModdels.add(FailAuthContext.decode(""));
				samsung_validModdels.add(AuthIndexHolder.decode(""));
				samsung_validModdels.add(FailAuthContext.decode(""));
				samsung_validModdels.add(AuthIndexHolder.decode(""));
				samsung_validModdels.add(FailAuthContext.decode(""));
				samsung_validModdels.add(AuthIndexHolder.decode(""));
				samsung_validModdels.add(FailAuthContext.decode(""));
				samsung_validModdels.add(AuthIndexHolder.decode(""));
				samsung_validModdels.add(FailAuthContext.decode(""));
				samsung_validModdels.add(AuthIndexHolder.decode(""));
				samsung_validModdels.add(FailAuthContext.decode(""));
				samsung_validModdels.add(AuthIndexHolder.decode(""));
				samsung_validModdels.add(FailAuthContext.decode(""));
				samsung_validModdels.add(AuthIndexHolder.decode(""));
				samsung_validModdels.add(FailAuthContext.decode(""));
				samsung_validModdels.add(AuthIndexHolder.decode(""));
				samsung_validModdels.add(FailAuthContext.decode(""));
				samsung_validModdels.add(AuthIndexHolder.decode(""));
				samsung_validModdels.add(FailAuthContext.decode(""));
				samsung_validModdels.add(AuthIndexHolder.decode(""));
				samsung_validModdels.add(FailAuthContext.decode(""));
				samsung_validModdels.add(AuthIndexHolder.decode(""));
				samsung_validModdels.add(FailAuthContext.decode(""));
				samsung_validModdels.add(AuthIndexHolder.decode(""));
				samsung_validModdels.add(FailAuthContext.decode(""));
				samsung_validModdels.add(AuthIndexHolder.decode(""));
				samsung_validModdels.add(FailAuthContext.decode(""));
				samsung_validModdels.add(AuthIndexHolder.decode(""));
				samsung_validModdels.add(FailAuthContext.decode(""));
				samsung_validModdels.add(AuthIndexHolder.decode(""));
				samsung_validModdels.add(FailAuthContext.decode(""));
				samsung_validModdels.add(AuthIndexHolder.decode(""));
				samsung_validModdels.add(FailAuthContext.decode(""));
				samsung_validModdels.add(AuthIndexHolder.decode(""));
				samsung_validModdels.add(FailAuthContext.decode(""));
				samsung_validModdels.add(AuthIndexHolder.decode(""));
				samsung_validModdels.add(FailAuthContext.decode(""));
				samsung_validModdels.add(AuthIndexHolder.decode(""));
				samsung_validModdels.add(FailAuthContext.decode(""));
				samsung_validModdels.add(AuthIndexHolder.decode(""));

				// Stops at the first entry contained in the model name; if none match, control
				// falls to the final false.
				for(String model : samsung_validModdels){
					OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode("") + model);
					if(Build.MODEL.contains(model)){
						OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
						OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
						return true;
					}
				}
			}
		}else{
			OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
			return false;
		}
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
		return false;
	}

	/**
	 * Sets both ids from the current animation type; other types leave the previous values in
	 * place.
	 */
	private void setDirectionAnim(){
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
		if(OMSFingerPrintManager.GetSpassAnimationType() == OMSFingerPrintManager.AnimationType.UP_DOWN){
			mAnimStart = getResourceId(FailAuthContext.decode(""), AuthIndexHolder.decode(""));
			mAnimEnd = getResourceId(FailAuthContext.decode(""), AuthIndexHolder.decode(""));
		}else if(OMSFingerPrintManager.GetSpassAnimationType() == OMSFingerPrintManager.AnimationType.DOWN_UP){
			mAnimStart = getResourceId(FailAuthContext.decode(""), AuthIndexHolder.decode(""));
			mAnimEnd = getResourceId(FailAuthContext.decode(""), AuthIndexHolder.decode(""));
		}
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
	}

	/**
	 * Replaces only the help text, leaving the icon and color as they are.
	 */
	public void setFingerGuideText(CharSequence helpText) {
		mTvFingerHelpMsg.setText(helpText);
	}

	/**
	 * Sets the icon, help text and text color together; the recognized flag selects which icon and
	 * color resources are used.
	 */
	public void setFingerImage(boolean isFingerPrintRecognized, String helpText) {
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
		OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode("") + isFingerPrintRecognized);
		OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode("") + helpText);

		if (isFingerPrintRecognized) {
			mIvFingerView.setImageResource(getResourceId(FailAuthContext.decode(""), ""));
			mTvFingerHelpMsg.setText(helpText);
			mTvFingerHelpMsg.setTextColor(Color.parseColor(AuthIndexHolder.decode("")));
		} else {

			mIvFingerView.setImageResource(getResourceId(FailAuthContext.decode(""), ""));
			mTvFingerHelpMsg.setText(helpText);
			mTvFingerHelpMsg.setTextColor(Color.parseColor(AuthIndexHolder.decode("")));
		}

		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
	}

	/**
	 * Same close path as onClick, but it does not detach the cancel listener.
	 */
	public void onClickCancel(View v) {
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
		if(mIsAnim){
			dismissDialog(DISMISS_CANCEL);
		}else{
			mSetOnCloseFingerListener.onClickClose();
		}
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
	}

	@Override
	public void onClick(View v) {

		// Resolves the cancel button id by name at runtime and compares it with the clicked view.
		if (v.getId() == getResourceId(FailAuthContext.decode(""), AuthIndexHolder.decode(""))) {
			// Detaching first keeps a second tap from starting another close while the exit
			// animation runs.
			mBtnFingerCancel.setOnClickListener(null);
			if(mIsAnim){
				dismissDialog(DISMISS_CANCEL);
			}else{
				mSetOnCloseFingerListener.onClickClose();
			}
		}
	}

	/**
	 * Must be called before the dialog can close, since the close listener is called without a
	 * null check.
	 */
	public void onClickCloseFingerListener(setOnCloseFingerListener setOnCloseFingerListener) {
		mSetOnCloseFingerListener = setOnCloseFingerListener;
	}

	/**
	 * onClickClose marks a user or error cancel; onTryOver marks the end of the allowed attempts.
	 */
	public interface setOnCloseFingerListener {
		public void onClickClose();

		public void onTryOver();
	}

	/**
	 * Wrapper passed to the fingerprint manager: it updates the dialog's views and decides whether
	 * to forward the event to the caller or close the dialog.
	 */
	private FingerprintAuthenticateListener getFingerPrintListener() {

		return new FingerprintAuthenticateListener() {
			/**
			 * This is called when an unrecoverable error has been encountered and the operation is complete. No further callbacks will be made on this object.
			 * 
			 * @param errorCode
			 *            An integer identifying the error message
			 * @param errString
			 *            A human-readable error string that can be shown in UI
			 */
			@Override
			public void onAuthenticationError(int errorCode, CharSequence errString) {
				OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.decode(""), CertificateParser.decode(""));
				OnePassLogger.i(CLASS_NAME, AuthenticatorInfo2.decode(""), CertificateParser.decode("") + errorCode + AuthenticatorInfo2.decode("") + errString.toString());
				// Detached before branching so the user cannot cancel while the error outcome is
				// shown or the exit animation plays.
				mBtnFingerCancel.setOnClickListener(null);
				// Error codes 5 and 51 are ignored
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && errorCode != 5) {
					// Codes 7 and 9 end the session as try-over; every other code except 51 shows
					// the error text and is forwarded to the caller, who decides what to do next.
					if (errorCode != 7 && errorCode != 9) {
						if (errorCode != 51) {
							String _errPrintMsg = errString.toString();
							setFingerImage(false, _errPrintMsg);
							mFingerPrintAuthenticateListener.onAuthenticationError(errorCode, errString);
						}
					} else if(mIsAnim){
						dismissDialog(DISMISS_TRYOVER);
					}else{
						mSetOnCloseFingerListener.onTryOver();
					}
				}
				OnePassLogger.d(CLASS_NAME, CertificateParser.decode(""), AuthenticatorInfo2.decode(""));
			}

			/**
			 * This is called when a recoverable error has been encountered during authentication. The help string is provided to give the user guidance for what went wrong.
			 * 
			 * @param helpCode
			 *            An integer identifying the error message
			 * @param helpString
			 *            A human-readable string that can be shown in UI
			 */
			@Override
			public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
				OnePassLogger.d(CLASS_NAME, CertificateParser.decode(""), AuthenticatorInfo2.decode(""));
				OnePassLogger.i(CLASS_NAME, CertificateParser.decode(""), AuthenticatorInfo2.decode("") + helpCode + CertificateParser.decode("") + helpString.toString());
				// Help events never close the dialog; the hint is shown in the not-recognized
				// style and forwarded.
				String _helpPrintMsg = helpString.toString();
				setFingerImage(false, _helpPrintMsg);
				mFingerPrintAuthenticateListener.onAuthenticationHelp(helpCode, helpString);
				OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.decode(""), CertificateParser.decode(""));
			}

			/**
			 * This is called when a fingerprint is recognized.
			 * 
			 */
			@Override
			public void onAuthenticationSucceeded() {
				OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.decode(""), CertificateParser.decode(""));
				mBtnFingerCancel.setOnClickListener(null);
				setFingerImage(true, AuthenticatorInfo2.decode(""));
				// The one second delay keeps the recognized icon visible before the handler closes
				// the dialog or reports success.
				mHandler.sendEmptyMessageDelayed(DISMISS_AUTHENTICATED, 1000);
				OnePassLogger.d(CLASS_NAME, CertificateParser.decode(""), AuthenticatorInfo2.decode(""));
			}

			/**
			 * This is called when a fingerprint is valid but not recognized.
			 * 
			 */
			@Override
			public void onAuthenticationFailed() {
				OnePassLogger.d(CLASS_NAME, CertificateParser.decode(""), AuthenticatorInfo2.decode(""));
				setFingerImage(false, CertificateParser.decode(""));
				OnePassLogger.i(CLASS_NAME, AuthenticatorInfo2.decode(""), CertificateParser.decode("") + mFingerVerifyCount);
				// Below the limit the failure only updates the view and schedules the handler's
				// retry branch; the caller is not told.
				if (mFingerVerifyCount < MAX_COUNT) {
					mHandler.sendEmptyMessageDelayed(DISMISS_CANCEL, 1000);
					mFingerVerifyCount++;
				} else {
					// At the limit cancel is detached and the caller's listener decides the
					// outcome; the dialog itself stays open.
					mBtnFingerCancel.setOnClickListener(null);
					mFingerPrintAuthenticateListener.onAuthenticationFailed();
				}
				OnePassLogger.d(CLASS_NAME, AuthenticatorInfo2.decode(""), CertificateParser.decode(""));
			}
		};
	}

	@Override
	public void show() {
		// Logging only; showing still triggers onCreate through the base class on first show.
		super.show();
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
	}

	@Override
	public void dismiss() {
		// dismissDialog also ends here after its exit animation, before the chosen listener is
		// called.
		super.dismiss();
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
	}

	@Override
	public void onBackPressed() {
		// The base call lets the dialog cancel itself; the close listener is then notified through
		// the usual animated or direct path.
		super.onBackPressed();
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
		if(mIsAnim){
			dismissDialog(DISMISS_CANCEL);
		}else{
			mSetOnCloseFingerListener.onClickClose();
		}
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
	}
 
	/**
	 * Plays the exit animation from mAnimEnd on the popup and defers both the dismiss and the
	 * listener call until it ends, so callers must only use it when mIsAnim is true.
	 */
	public void dismissDialog(final int _dismissState){
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
		OnePassLogger.i(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode("") + _dismissState);
		anim = AnimationUtils.loadAnimation(mContext, mAnimEnd);
		Animation.AnimationListener AnimListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }
			@Override
			public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationEnd(Animation animation) {
				OnePassLogger.d(CLASS_NAME, ElementParser.decode(""), ByteCodec.decode(""));
				// The dismiss and callback run only once the animation reports it has ended;
				// otherwise the event is only logged.
				if(animation ==  null || animation.hasEnded()){
					SPassFingerDialog.this.dismiss();
					// Clearing the animation after dismiss leaves the popup without its end state
					// applied if the dialog is reused.
					mLayoutPopup.clearAnimation();

					// Maps the exit state to its listener: cancel and try-over go to the close
					// listener, success goes to the caller's authenticate listener.
					switch(_dismissState){
					case DISMISS_CANCEL:
						mSetOnCloseFingerListener.onClickClose();
						break;
					case DISMISS_AUTHENTICATED:
						mFingerPrintAuthenticateListener.onAuthenticationSucceeded();
						break;
					case DISMISS_TRYOVER:
						mSetOnCloseFingerListener.onTryOver();
						break;
					}
					OnePassLogger.d(CLASS_NAME, ElementParser.decode(""), ByteCodec.decode(""));
				}else{
					OnePassLogger.i(CLASS_NAME, ElementParser.decode(""), ByteCodec.decode(""));
					OnePassLogger.d(CLASS_NAME, ElementParser.decode(""), ByteCodec.decode(""));
				}
			}
		};
		anim.setAnimationListener(AnimListener);
		mLayoutPopup.startAnimation(anim);
		OnePassLogger.d(CLASS_NAME, FailAuthContext.decode(""), AuthIndexHolder.decode(""));
	}
 
	/**
	 * Looks up a resource by type and name in the app's own package; getIdentifier returns 0 when
	 * no such resource exists.
	 */
	public int getResourceId(String _resType, String _resString) {
		return mContext.getResources().getIdentifier(_resString, _resType, mContext.getPackageName());
	}
}
