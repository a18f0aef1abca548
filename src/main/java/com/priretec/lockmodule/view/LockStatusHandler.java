/*
 * Handles the reply to a lock status query, whose message data carries a type, a JSON string and a
 * success flag. Only a successful reply of the expected type is acted on. The JSON result then
 * sends the view to its locked-out path, asks it to re-enter the pattern, or puts it in an error
 * state. Any other reply is only logged.
 */
package com.priretec.lockmodule.view;

import android.os.Bundle;
import android.os.Message;

import com.priretec.lockmodule.api.PatternManager;
import com.priretec.lockmodule.core.PatternMessages;
import com.dalleria.common.OPHandler;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.LockStatusContext;

import org.json.JSONObject;

/**
 * Lock 상태 조회 결과를 받아 처리하는 핸들러
 *
 */
class LockStatusHandler extends OPHandler
{
	final PatternAuthView view;
	
	LockStatusHandler(PatternAuthView authView)
	{
		view = authView;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		OnePassLogger.d("", PatternMessages.decodeString(""), PatternManager.decode(""));
		
		String sMsgType = msg.getData().getString(PatternMessages.decodeString(""));
		String sMsg = msg.getData().getString(PatternManager.decode(""));
		boolean bIsSuccess = msg.getData().getBoolean(PatternMessages.decodeString(""));
		
		OnePassLogger.i("", PatternManager.decode(""), PatternMessages.decodeString("") + sMsgType);
		OnePassLogger.i("", PatternManager.decode(""), PatternMessages.decodeString("") + sMsg);
		OnePassLogger.i("", PatternManager.decode(""), PatternMessages.decodeString("") + bIsSuccess);
		
		// Failed replies and replies of another type fall through to the closing log with no
		// effect on the view.
		if (bIsSuccess && sMsgType.equals(PatternManager.decode("")))
		{
			OnePassLogger.i("", PatternMessages.decodeString(""), PatternManager.decode(""));
			try
			{
				JSONObject jsonMessage = new JSONObject(sMsg);
				
				String sResult = jsonMessage.getString("");
				String sContext = jsonMessage.getString(PatternMessages.decodeString(""));
				
				OnePassLogger.i("", PatternManager.decode(""), PatternMessages.decodeString("") + sResult);
				OnePassLogger.i("", PatternManager.decode(""), PatternMessages.decodeString("") + sContext);

				if (PatternManager.decode("").equals(sResult))
				{
					LockStatusContext lsc = null;
					int nFailCnt = -1;
					int nFailMaxCnt = -1;
					int nLockStatus = -1;
					int nFailType = -1;
					
					// 수신한 Lock 상태 정보로 실패 횟수 갱신
					if (sContext != null) {
						lsc = LockStatusContext.fromJSON(sContext);
						// The maximum is one above the allowed local failure count, so an
						// allowance of 4 gives a maximum of 5.
						nFailMaxCnt = lsc.getLocalFailAllowCnt() + 1;
						nFailCnt = lsc.getLocalFailCnt();
						nLockStatus = lsc.getLockStatus();
						nFailType = lsc.getLocalFailType();
						// The view's wrong count is replaced by the count in the received context.
						view.nWrongCnt = nFailCnt;
					}
					
					// Any status other than 0 is treated as locked, and the full context is passed
					// on as JSON in a Bundle.
					if (nLockStatus != 0)
					{
						OnePassLogger.i("", PatternMessages.decodeString(""), PatternManager.decode(""));
						Bundle bParam = new Bundle();
						bParam.putString("", lsc.toJSON());
						
						view.doOverMaxWrongCnt(null, bParam);
					}
					else
					{
						view.patternDesign.setMaxWrongCnt(nFailMaxCnt);
						view.reInputPattern(nFailType);
					}
				}
				else
				{
					OnePassLogger.e("", PatternMessages.decodeString(""), PatternManager.decode("") + sResult);
					view.patternError((short) 2);
				}
			}
			catch (Exception e)
			{
				OnePassLogger.e("", PatternMessages.decodeString(""), PatternManager.decode("") + e.getMessage());
				// Any JSON parse failure or missing key lands here and reports error code 102,
				// kept apart from code 2 for an unexpected result.
				view.patternError((short) 102);
			}
		}
		OnePassLogger.d("", PatternMessages.decodeString(""), PatternManager.decode(""));
	}
}
