/*
 * Drives a fingerprint prompt's icon and texts from FingerprintManager authentication events, then
 * reports the final outcome to a Callback. startListening starts a session with a new
 * CancellationSignal. The framework then calls the error, help, failed and succeeded callbacks,
 * which change the views through showError and setIconResource and post timed work on mUiHandler.
 * Three fields tie the steps together: mSelfCancelled mutes every callback after stopListening,
 * mAuthFailCount decides how lockout errors are reported, and mTryOver switches to the over-try
 * icon. A success or a terminal error clears pending handler work, and release drops the
 * references so later startListening calls do nothing.
 */
package com.dalleria.oms.asm.api.dialog.ui.mfinger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.fido.codec.ByteCodec;
import com.dalleria.common.OPHandler;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSFingerPrintManager;
import com.dalleria.oms.asm.context.LocalFailCountContext;
import com.dalleria.oms.asm.utility.StringDecoder;
import com.dalleria.oms.asm.codec.TextDecoder;
import com.dalleria.oms.callback.IOnePassFingerPrintErrorMessageCallback;

/**
 * Lint's missing-permission check is suppressed for the FingerprintManager calls, so the host must
 * already hold the fingerprint permission when startListening runs.
 */
@SuppressLint("MissingPermission")
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {
    /**
     * Used twice: as the wait before a terminal error is passed to the Callback, and as the wait
     * before the hint text is restored after a help or failed message.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    /**
     * Fallback success delay, used only when the configured post-delay is negative.
     */
    private static final long SUCCESS_DELAY_MILLIS = 1300;

    private static final String CLASS_NAME = "FingerprintUiHelper";
    private FingerprintManager mFingerprintManager;
    private ImageView mIcon;
    private TextView mErrorTextView;
    private TextView mDescTextView;
    private Callback mCallback;
    private CancellationSignal mCancellationSignal;
    private Context mContext;
    /**
     * Set by stopListening before it cancels, so the cancel error and any late events from that
     * session are ignored; startListening clears it for each new session.
     */
    private boolean mSelfCancelled;
    private ImageView mIvErrorIcon;
    /**
     * Only ever set to true, and only for FINGERPRINT_ERROR_LOCKOUT, so once set the over-try icon
     * is kept for the rest of this helper's life.
     */
    private boolean mTryOver = false;
    /**
     * Holds the animation started by startIconAnimation so that stopIconAnimation can stop exactly
     * that drawable.
     */
    private AnimationDrawable mIconAniDrawale = null;
    private View mCancelButton;

    /**
     * Every clear uses removeCallbacksAndMessages(null), which drops all pending posts at once,
     * both text resets and delayed outcomes.
     */
    private OPHandler mUiHandler = new OPHandler();
    /**
     * Counts onAuthenticationFailed calls since construction; startListening does not reset it, so
     * failures from earlier sessions still affect how a later lockout is mapped.
     */
    private int mAuthFailCount = 0;

    // 에러 표시 후 안내 문구 복원
    private Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            // showError posts this for non-terminal messages; after ERROR_TIMEOUT_MILLIS it
            // re-enables cancel, hides the error icon and restores the hint icon and the
            // fail-variant hint and title.
            OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""),  TextDecoder.decode(""));

            // After release the context is null, and every resource lookup below needs it, so the
            // reset stops here.
            if (mContext == null) {
                OnePassLogger.i(CLASS_NAME, StringDecoder.decode(""),  TextDecoder.decode(""));
                return;
            }

            if (mCancelButton != null) {
                mCancelButton.setEnabled(true);
            }

            showErrorIcon(false);
            // The one-argument setIconResource restarts the icon animation when animation is
            // enabled.
            setIconResource(FingerPrintInterfaceUI.GetHintIconResId(mContext));
            if (mErrorTextView != null) {
                mErrorTextView.setText(FingerPrintInterfaceUI.GetHintStrFail(mContext));
                mErrorTextView.setTextColor(FingerPrintInterfaceUI.GetHintColor(mContext));
            } else {
                OnePassLogger.e(CLASS_NAME, StringDecoder.decode(""),  TextDecoder.decode(""));
            }

            if (mDescTextView != null) {
                mDescTextView.setText(FingerPrintInterfaceUI.GetTitleStrFail(mContext));
                mDescTextView.setTextColor(FingerPrintInterfaceUI.GetTitleColor(mContext));
            } else {
                OnePassLogger.e(CLASS_NAME, StringDecoder.decode(""),  TextDecoder.decode(""));
            }
            OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""),  TextDecoder.decode(""));
        }
    };


    /**
     * Constructor for {@link FingerprintUiHelper}.
     */
    public FingerprintUiHelper(FingerprintManager fingerprintManager,
                               ImageView icon, TextView descTextView
            , TextView errorTextView, ImageView ivErrorIcon, View cancelButton
            , Callback callback, Context context) {

        // errorTextView and descTextView are used below without null checks, so both must be
        // non-null here; the later null checks only cover the state after release.
        OnePassLogger.d(CLASS_NAME, "FingerprintUiHelper",  LocalFailCountContext.decode(""));

        mFingerprintManager = fingerprintManager;
        mIcon = icon;
        mDescTextView = descTextView;
        mErrorTextView = errorTextView;
        mCallback = callback;
        mContext = context;
        mIvErrorIcon = ivErrorIcon;
        mAuthFailCount = 0;
        mCancelButton = cancelButton;

        errorTextView.setTextColor(FingerPrintInterfaceUI.GetHintColor(context));
        mErrorTextView.setText(FingerPrintInterfaceUI.GetHintStr(context));


        mDescTextView.setTextColor(FingerPrintInterfaceUI.GetTitleColor(context));
        mDescTextView.setText(FingerPrintInterfaceUI.GetTitleStr(context));

        // The error icon id is looked up once by name through getResourceId and stored in
        // OMSFingerPrintManager while it is still 0; later helpers reuse the stored id. The icon
        // stays hidden until an error.
        if (mIvErrorIcon != null) {
            if (OMSFingerPrintManager.GetErrorIconResId() == 0) {
                OMSFingerPrintManager.SetErrorIconResId(getResourceId(ByteCodec.decode(""), LocalFailCountContext.decode("")));
            }
            mIvErrorIcon.setImageResource(OMSFingerPrintManager.GetErrorIconResId());
            showErrorIcon(false);
        }

        OnePassLogger.d(CLASS_NAME, "FingerprintUiHelper",  ByteCodec.decode(""));
    }

    /**
     * Shows the icon only when the global flag allows it and isShow is true. Otherwise it uses
     * INVISIBLE rather than GONE, so the layout keeps its space.
     */
    private void showErrorIcon(boolean isShow) {

        if (mIvErrorIcon != null) {
            if( OMSFingerPrintManager.IsShowErrorIcon() && isShow ) {
                mIvErrorIcon.setVisibility(View.VISIBLE);
            } else {
                mIvErrorIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * True only with a manager, detected hardware and at least one enrolled fingerprint; after
     * release the manager is null, so this returns false.
     */
    public boolean isFingerprintAuthAvailable() {
        if (mFingerprintManager == null) {
            return false;
        }

        return mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Does nothing when authentication is unavailable. Each call replaces the signal and clears
     * mSelfCancelled so this session's callbacks are handled. The icon is set without starting its
     * animation.
     */
    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));

        if (!isFingerprintAuthAvailable()) {
            OnePassLogger.w(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));
            OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));
            return;
        }

        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;

        // A null handler makes the framework deliver the callbacks on the main looper, which is
        // why the views are changed directly inside them.
        mFingerprintManager.authenticate(cryptoObject, mCancellationSignal, 0 /* flags */, this,
                null);

        setIconResource(FingerPrintInterfaceUI.GetHintIconResId(mContext), false);

        OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));
    }

    /**
     * mSelfCancelled must be set before cancel(), because cancelling triggers
     * onAuthenticationError. Nulling the signal makes a second call do nothing.
     */
    public void stopListening() {
        OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));

        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }

        OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));
    }

    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence orgErrString) {

        OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteCodec.decode(""));

        // Framework error codes and texts go through FingerPrintInterfaceUI, so the text shown may
        // differ from the one the framework supplied.
        final String errString = FingerPrintInterfaceUI.getFingerPrintInterfaceErrStr(errMsgId, orgErrString.toString());

        OnePassLogger.i(CLASS_NAME, LocalFailCountContext.decode(""), ByteCodec.decode("") + errString);
        OnePassLogger.i(CLASS_NAME, LocalFailCountContext.decode(""), ByteCodec.decode("") + errMsgId);

        if (mSelfCancelled) {
            OnePassLogger.i(CLASS_NAME, LocalFailCountContext.decode(""), ByteCodec.decode("") + mSelfCancelled);
            return;
        }

        // Cancel is disabled while the error is shown; the delayed outcome below closes the flow.
        if (mCancelButton != null) {
            mCancelButton.setEnabled(false);
        }

        // 인증 최대초과시
        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
            // Set before showError runs so that showError already picks the over-try icon for this
            // lockout.
            mTryOver = true;
        }

        // When an external message callback is registered, its returned text replaces the shown
        // message. For example, a lockout or permanent lockout with mAuthFailCount 0 is sent as
        // 243, the same lockout after 3 failures as 241, and any other error keeps its framework
        // code.
        IOnePassFingerPrintErrorMessageCallback msgCallback = OMSFingerPrintManager.GetErrorMessageCallback();
        if (msgCallback != null) {

            OnePassLogger.i(CLASS_NAME, LocalFailCountContext.decode(""), ByteCodec.decode(""));
            // 잠금 에러는 실패 횟수에 따라 243 또는 241 코드로 전달
            showError(msgCallback.onAuthenticationError((errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT || errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT)
                            && mAuthFailCount <= 0 ? 243 :
                            ((errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT || errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT)
                                    && mAuthFailCount > 0 ? 241 : errMsgId), errString, mAuthFailCount), true);
        } else {
            // Passing true clears all pending handler work, including a queued text reset, so the
            // error text stays until the outcome is reported.
            showError(errString, true);
        }

        // 일정 시간 뒤에 에러 메시지를 처리하는 핸들러
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // mAuthFailCount is read when this runs, not when it was posted. Lockout with no
                // counted failures calls onLockout, lockout after failures calls onError(-1), and
                // user cancel calls onCancel. Anything else calls onError with the code plus 2000,
                // so FINGERPRINT_ERROR_TIMEOUT (3) becomes 2003.
                if( (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT || errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT)  && mAuthFailCount <= 0 ) {
                    doLockout();
                } else if(  (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT || errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) && mAuthFailCount > 0 ) {
                    doError(-1);
                } else if( errMsgId ==  FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED)  {
                    doCancel();
                } else {
                    doError(errMsgId+2000);
                }

            }
        }, ERROR_TIMEOUT_MILLIS);

        OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteCodec.decode(""));

    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, final CharSequence orgHelpString) {

        OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteCodec.decode(""));
        // Help messages are non-terminal prompts during scanning, so the session keeps running and
        // only the text changes.
        final String helpString = FingerPrintInterfaceUI.getFingerPrintInterfaceErrStr(helpMsgId, orgHelpString.toString());

        OnePassLogger.i(CLASS_NAME, LocalFailCountContext.decode(""), ByteCodec.decode("") + helpMsgId);
        OnePassLogger.i(CLASS_NAME, LocalFailCountContext.decode(""), ByteCodec.decode("") + helpString);


        if (mSelfCancelled) {
            OnePassLogger.i(CLASS_NAME, LocalFailCountContext.decode(""), ByteCodec.decode("") + mSelfCancelled);
            return;
        }

        // 취소 핸들러에 알림
        if( OMSFingerPrintManager.GetCancelHandler() != null ) {
            // The externally registered handler gets an empty message with what set to 1, the same
            // signal onAuthenticationFailed sends.
            OMSFingerPrintManager.GetCancelHandler().sendEmptyMessage(1);
        }

        // Passing false shows the message and schedules mResetErrorTextRunnable to restore the
        // hint after ERROR_TIMEOUT_MILLIS.
        showError(helpString, false);

        OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteCodec.decode(""));

    }

    @Override
    public void onAuthenticationFailed() {

        OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteCodec.decode(""));

        if (mSelfCancelled) {
            OnePassLogger.i(CLASS_NAME, LocalFailCountContext.decode(""), ByteCodec.decode("") + mSelfCancelled);
            return;
        }

        // The count is raised before anything is reported; any value above 0 changes a later
        // lockout into error 241 or onError(-1).
        mAuthFailCount++;
        // 취소 핸들러에 알림
        if( OMSFingerPrintManager.GetCancelHandler() != null ) {
            OMSFingerPrintManager.GetCancelHandler().sendEmptyMessage(1);
        }

        showError(FingerPrintInterfaceUI.GetFailStr(mContext), false);

        OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteCodec.decode(""));

    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteCodec.decode(""));
        if (mSelfCancelled) {
            OnePassLogger.i(CLASS_NAME, LocalFailCountContext.decode(""), ByteCodec.decode("") + mSelfCancelled);
            return;
        }

        // 성공 메시지 지연 표시
        if( OMSFingerPrintManager.IsPostDelayedSuccessStatus() ) {

            // Only a negative configured delay falls back to SUCCESS_DELAY_MILLIS; a delay of 0 is
            // kept and posts the result for the next loop.
            long delayTimeMillis = OMSFingerPrintManager.GetPostDelayMillis();
            if( delayTimeMillis < 0 ) {
                delayTimeMillis = SUCCESS_DELAY_MILLIS;
            }

            // 성공여부 Icon 변경
            setIconResource(FingerPrintInterfaceUI.GetSuccessIconResId(mContext));

            //버퍼삭제
            if( mUiHandler != null ) mUiHandler.removeCallbacksAndMessages(null);

            // The texts are changed after the pending work is cleared, so a queued reset cannot
            // overwrite the success text before doAuthenticated runs.
            if( mDescTextView != null ) {
                mDescTextView.setText(FingerPrintInterfaceUI.GetTitleStr(mContext));
                mDescTextView.setTextColor(FingerPrintInterfaceUI.GetTitleColor(mContext));
            }

            if( mErrorTextView != null ) {
                mErrorTextView.setTextColor(FingerPrintInterfaceUI.GetSuccessColor(mContext));
                mErrorTextView.setText(FingerPrintInterfaceUI.GetSuccessStr(mContext));
            }

            if( mUiHandler != null )
                mUiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doAuthenticated();
                    }
                }, delayTimeMillis);

        } else {
            // The immediate path also clears pending resets and outcomes before reporting success.
            if( mUiHandler != null ) mUiHandler.removeCallbacksAndMessages(null);
            doAuthenticated();
        }
        OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteCodec.decode(""));
    }

    /**
     * isTrue marks terminal errors: true clears every pending post, and false queues a hint reset
     * after ERROR_TIMEOUT_MILLIS. When the context is null, the view updates are skipped but the
     * handler step still runs.
     */
    private void showError(final CharSequence error , Boolean isTrue) {
        OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));
        OnePassLogger.i(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode("") + error);
        if (mContext != null) {
            showErrorIcon(true);
            // Once a lockout has been seen, every later error shows the over-try icon instead of
            // the fail icon.
            if (mTryOver) {
                setIconResource(FingerPrintInterfaceUI.GetOverTryIconResId(mContext));
            } else {
                setIconResource(FingerPrintInterfaceUI.GetFailIconResId(mContext));
            }
            if (mErrorTextView != null) {
                mErrorTextView.setText(error);
                mErrorTextView.setTextColor(FingerPrintInterfaceUI.GetFailColor(mContext));
            } else {
                OnePassLogger.e(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));
            }
            if (mDescTextView != null) {
                mDescTextView.setText(FingerPrintInterfaceUI.GetTitleStr(mContext));
                mDescTextView.setTextColor(FingerPrintInterfaceUI.GetTitleColor(mContext));
            } else {
                OnePassLogger.e(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));
            }
        }
        if (mUiHandler != null) {
            if (isTrue) {
                mUiHandler.removeCallbacksAndMessages(null);
            } else {
                mUiHandler.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
            }
        } else {
            OnePassLogger.e(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));
        }
        OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));
    }

    public void setContext(Context mContext) {
        OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));

        // Replaces the context used for every resource lookup; the views themselves are not
        // changed.
        this.mContext = mContext;

        OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));

    }
    /**
     * Resolves a resource by name through Resources.getIdentifier, with subName as the resource
     * type; it returns 0 when nothing matches and needs a non-null context.
     */
    public int getResourceId(String subName, String resourceName) {
        return mContext.getResources().getIdentifier(resourceName, subName, mContext.getPackageName());
    }
    /**
     * The views, the callback and the context are dropped before stopListening; that call only
     * uses the signal, so this order is safe. Clearing the handler then discards any queued
     * outcome.
     */
    public void release() {
        OnePassLogger.d(CLASS_NAME, "release", LocalFailCountContext.decode(""));

        mFingerprintManager = null;
        mCallback = null;
        mResetErrorTextRunnable = null;
        mErrorTextView = null;
        mDescTextView = null;
        mIcon = null;
        mContext = null;

        // 진행 중인 인증 취소 후 CancellationSignal 해제
        stopListening();

        if( mUiHandler != null ) mUiHandler.removeCallbacksAndMessages(null);
        OnePassLogger.d(CLASS_NAME, "release", ByteCodec.decode(""));
    }

    /**
     * Runs only when animated icons are enabled globally. It starts the icon's current drawable
     * only if that drawable is an AnimationDrawable, so it must run after the image is set.
     */
    public void startIconAnimation() {

        OnePassLogger.i(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));

        if( !OMSFingerPrintManager.IsUseAniGIF() ){
            OnePassLogger.i(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));
            return;
        }

        if( mIcon == null ) {
            OnePassLogger.e(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));
            return;
        }

        Drawable drawable = mIcon.getDrawable();
        if( drawable == null ) {
            OnePassLogger.e(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));
            return;
        }

        OnePassLogger.i(CLASS_NAME,  LocalFailCountContext.decode(""),  ByteCodec.decode("") + drawable.toString());

        if( drawable instanceof AnimationDrawable ) {
            mIconAniDrawale = (AnimationDrawable)drawable;
            if( mIconAniDrawale != null ) {
                mIconAniDrawale.start();
            }
        } else {
            // With a non-animated drawable the stored reference is cleared, so stopIconAnimation
            // then has nothing to stop.
            OnePassLogger.i(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));
            mIconAniDrawale = null;
        }

        OnePassLogger.i(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));
    }

    /**
     * When animated icons are disabled this returns early, which matches startIconAnimation never
     * storing a drawable in that case.
     */
    public void stopIconAnimation() {

        OnePassLogger.i(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));

        if( !OMSFingerPrintManager.IsUseAniGIF() ){
            OnePassLogger.i(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));
            return;
        }

        if( mIconAniDrawale != null ) {
            mIconAniDrawale.stop();
            mIconAniDrawale = null;
        }
    }

    private void setIconResource(int iconResourceID) {
        setIconResource(iconResourceID, true);
    }

    /**
     * Any running animation is stopped before the image changes, so the old drawable does not keep
     * running. startListening passes false to show a still hint icon; every other caller animates.
     */
    private void setIconResource(int iconResourceID, boolean isAni) {

        stopIconAnimation();

        // IconImage 지정 이후 Animation 시작
        if(mIcon == null ) {
            OnePassLogger.e(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));
            return;
        }

        mIcon.setImageResource(iconResourceID);
        if( !isAni ) return;

        startIconAnimation();

    }

    // Callbacks
    private void doAuthenticated() {
        // Each forwarder checks mCallback because release sets it to null, which turns a late
        // outcome into a no-op.
        OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));
        if (mCallback != null ) mCallback.onAuthenticated();
    }

    private void doError(int errMsgID) {
        OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));
        if ( mCallback != null ) mCallback.onError(errMsgID);
    }

    private void doLockout() {
        OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));
        if ( mCallback != null ) mCallback.onLockout();
    }

    private void doCancel() {
        OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""),  ByteCodec.decode(""));
        if ( mCallback != null ) mCallback.onCancel();
    }

    /**
     * A mCallback inteface for the fingerprint scanning result.
     */
    public interface Callback {

        /**
         * Called after a success, either at once or after the configured delay.
         */
        void onAuthenticated();

        /**
         * Receives -1 for a lockout after counted failures, or a framework error code plus 2000
         * for other terminal errors.
         */
        void onError(int errMsgId);

        /**
         * Called for a lockout or permanent lockout when no failed attempts were counted.
         */
        void onLockout();

        /**
         * Called only for FINGERPRINT_ERROR_USER_CANCELED, after the error timeout.
         */
        void onCancel();
    }

}
