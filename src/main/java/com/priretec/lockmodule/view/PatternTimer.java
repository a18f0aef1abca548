/*
 * Schedules a PatternMessageRunnable to run once after a delay on its own handler. Along with it,
 * the timer carries a pattern mode, an optional copy of the pattern, and a message, result and
 * extras that callers can set. start posts the task, stop withdraws it, and wipeSecret clears the
 * copied pattern.
 */
package com.priretec.lockmodule.view;

import android.os.Bundle;

import com.priretec.lockmodule.core.FilePropertyStore;
import com.priretec.lockmodule.core.PatternMessages;
import com.priretec.lockmodule.core.PatternUtil;
import com.dalleria.common.OPHandler;
import com.dalleria.common.logger.OnePassLogger;

/**
 * 지정된 지연 시간 뒤에 작업을 실행하는 PatternTimer
 */
class PatternTimer 
{
	final PatternAuthView view;
	long delayMillis;
	int patternMode = 0;
	char[] secret = null;
	String message = null;
	OPHandler handler = new OPHandler();
	Bundle result = null;
	Bundle extras = null;
	/**
	 * Created once per timer, so every start posts the same task object and stop can withdraw it
	 * by that identity.
	 */
	Runnable task = new PatternMessageRunnable(this);
	
	PatternTimer(PatternAuthView authView, long intervalMillis, long autoConfirmMillis, int patternMode, char[] pattern)
	{
		view = authView;
		
		OnePassLogger.d("PatternAuthView", FilePropertyStore.xorDecode(""), PatternMessages.decodeString(""));
		OnePassLogger.i("PatternAuthView", FilePropertyStore.xorDecode(""), PatternMessages.decodeString("") + patternMode);
		
		delayMillis = autoConfirmMillis;
		this.patternMode = patternMode;
		// The pattern is cloned and then the caller's array is wiped, so after construction the
		// caller's chars are cleared and secret holds the copy. A null pattern leaves secret null.
		if (pattern != null) {
			secret = pattern.clone();

			PatternUtil.wipeChars(pattern);
		}
		OnePassLogger.d("PatternAuthView", FilePropertyStore.xorDecode(""), PatternMessages.decodeString(""));
	}
	
	void setMessage(String msg)
	{
		OnePassLogger.d("PatternAuthView", FilePropertyStore.xorDecode(""), PatternMessages.decodeString(""));
		message = msg;
		OnePassLogger.d("PatternAuthView", FilePropertyStore.xorDecode(""), PatternMessages.decodeString(""));
	}

	void setExtras(Bundle bundle) {
		OnePassLogger.d("PatternAuthView", FilePropertyStore.xorDecode(""), PatternMessages.decodeString(""));
		this.extras = bundle;
		OnePassLogger.d("PatternAuthView", FilePropertyStore.xorDecode(""), PatternMessages.decodeString(""));
	}

	public void setResult(Bundle bundle) {
		OnePassLogger.d("PatternAuthView", FilePropertyStore.xorDecode(""), PatternMessages.decodeString(""));
		this.result = bundle;
		OnePassLogger.d("PatternAuthView", FilePropertyStore.xorDecode(""), PatternMessages.decodeString(""));
	}

	/**
	 * Clears the copy taken in the constructor, so the pattern does not stay in this timer after
	 * it is no longer needed.
	 */
	final void wipeSecret()
	{
		OnePassLogger.d("PatternAuthView", FilePropertyStore.xorDecode(""), PatternMessages.decodeString(""));
		PatternUtil.wipeChars(secret);
		OnePassLogger.d("PatternAuthView", FilePropertyStore.xorDecode(""), PatternMessages.decodeString(""));
	}
 	
 	final void stop()
 	{
 		OnePassLogger.d("PatternAuthView", FilePropertyStore.xorDecode(""), PatternMessages.decodeString(""));
 		if (handler != null) {
 			handler.removeCallbacks(task);
 		}
 		OnePassLogger.d("PatternAuthView", FilePropertyStore.xorDecode(""), PatternMessages.decodeString(""));
 	}
 	
 	final void start()
 	{
		OnePassLogger.d("PatternAuthView", FilePropertyStore.xorDecode(""), PatternMessages.decodeString(""));
		// Posts the task to run after delayMillis; for example, it waits 1000 ms when the timer
		// was built with an autoConfirmMillis of 1000.
		handler.postDelayed(task, delayMillis);
		OnePassLogger.d("PatternAuthView", FilePropertyStore.xorDecode(""), PatternMessages.decodeString(""));
	}
}
