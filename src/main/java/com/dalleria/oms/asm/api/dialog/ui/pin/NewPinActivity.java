/*
 * Runs a PIN entry screen and reports its outcome to whoever launched it. onCreate inflates a
 * layout found by name, takes the caller's ResultReceiver from the launching intent, and passes
 * the intent to a NewPinCustomView that reports back through an inner ResultReceiver. When the
 * view reports, doFinish wraps the view's "data" bundle, sends it to the caller with DIALOG_RESULT
 * and finishes the activity, and isFinished makes sure this happens at most once. The back key,
 * the cancel handler and onPause all route to the view's _doCancel.
 */
package com.dalleria.oms.asm.api.dialog.ui.pin;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSPinDesign;
import com.dalleria.oms.asm.context.LocalFailCountContext;
import com.dalleria.oms.auth.util.ByteArrayLabels;

public class NewPinActivity extends ASMSuperProcessorActivity {

	private static final String CLASS_NAME = "NewPinActivity";

	public static final String PIN_INTENT_KEY_AAID = "aaid";
	public static final String PIN_INTENT_KEY_TITLE = "title";
	public static final String PIN_INTENT_KEY_ADDINFO = "addinfo";
	public static final String PIN_INTENT_KEY_RECEIVER = "receiver";
	public static final String PIN_INTENT_KEY_REQ = "req";

	private ResultReceiver mResultReceiver = null;

	private NewPinCustomView mPinView;

	/**
	 * Set only by doFinish once a result has been sent. Any later report returns early, so the
	 * caller gets a single result.
	 */
	boolean isFinished = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteArrayLabels.decode(""));


		// The layout id is looked up at run time by type and name through getResourceId, not
		// through compile-time constants.
		View lView = getLayoutInflater().inflate(
				getResourceId(LocalFailCountContext.decode(""),
						ByteArrayLabels.decode("")),
				null);

		setContentView(lView);


		// This may be null if the intent lacks the extra. In that case doFinish logs, returns, and
		// does not finish the activity.
		mResultReceiver = (ResultReceiver) getIntent().getParcelableExtra(PIN_INTENT_KEY_RECEIVER);

		mPinView = (NewPinCustomView)lView.findViewById(getResourceId(LocalFailCountContext.decode(""),
				ByteArrayLabels.decode("")));
		// The receiver is attached before process runs, so any result the view reports reaches
		// doFinish.
		mPinView.setResultReceiver(resultReceiverFromView);

		mPinView.process(getIntent());

		// FLAG_SECURE keeps the window out of screenshots and non-secure displays. It is added
		// only when the design setting asks for it.
		if(OMSPinDesign.getInstance().isPreventCapture())
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteArrayLabels.decode(""));

	}


	@Override
	public boolean dispatchPopulateAccessibilityEvent(
			AccessibilityEvent event) {
		OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteArrayLabels.decode(""));
		boolean b = super.dispatchPopulateAccessibilityEvent(event);
		OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteArrayLabels.decode(""));
		return b;
	}

	/**
	 * Takes a View so it can act as a click handler. It cancels through the same path as the back
	 * key and onPause.
	 */
	public void onClickCancel(View v){
		OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteArrayLabels.decode(""));

		if(mPinView != null)
		{
			mPinView._doCancel();
		}

		OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteArrayLabels.decode(""));


	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Activity가 재생성되는 과정에서 상태 정보를 복원합니다. (OnStart 이후에 실행됨)
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key does not close the activity by itself. In this
		// class, finish() runs only from doFinish.
		OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteArrayLabels.decode(""));

		if(mPinView != null)
		{
			mPinView._doCancel();
		}

		OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteArrayLabels.decode(""));
	}

	@Override
	protected void onPause() {
		// System이 다른 Activity를 시작 하려 할때 호출됩니다.
		super.onPause();

		// The PIN entry is cancelled whenever the activity leaves the foreground. This includes
		// the pause that follows doFinish's own finish(), and the isFinished guard drops any
		// report that results from it.
		OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteArrayLabels.decode(""));

		if(mPinView != null)
		{
			mPinView._doCancel();
		}

		OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteArrayLabels.decode(""));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteArrayLabels.decode(""));
		OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteArrayLabels.decode(""));
	}

	@Override
	public int getResourceId(String aStrType, String aStrName){
		// getIdentifier returns 0 when no resource has that name and type.
		return getResources().getIdentifier(aStrName, aStrType, getPackageName());
	}

	/**
	 * With a null Handler, onReceiveResult runs directly on the thread that calls send. resultCode
	 * is ignored, and only the nested "data" bundle is forwarded. resultData must be non-null.
	 */
	private ResultReceiver resultReceiverFromView = new ResultReceiver(null) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);

			Bundle data = resultData.getBundle("data");

			doFinish(data);
		}
	};

	private void doFinish(Bundle data){
		OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteArrayLabels.decode(""));

		if(isFinished){
			OnePassLogger.w(CLASS_NAME, LocalFailCountContext.decode(""), ByteArrayLabels.decode(""));
			OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteArrayLabels.decode(""));
			return;
		}

		if(mResultReceiver == null){
			OnePassLogger.w(CLASS_NAME, LocalFailCountContext.decode(""), ByteArrayLabels.decode(""));
			OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteArrayLabels.decode(""));
			return;
		}

		isFinished = true;

		// The view's bundle is re-wrapped under the same "data" key, so the caller reads it the
		// same way the view wrote it.
		Bundle result = new Bundle();

		result.putBundle("data", data);

		mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, result);


		// The result is sent before finish(), so the caller has it before this activity is torn
		// down.
		finish();

		OnePassLogger.d(CLASS_NAME, LocalFailCountContext.decode(""), ByteArrayLabels.decode(""));
	}

}
