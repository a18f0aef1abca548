/*
 * Replaces the default uncaught-exception handler with itself on construction, writes each crash
 * to a timestamped dump file, then hands the exception on to the previous handler.
 */
package com.sz.fspmobile.util;

import android.content.Context;

public class ThreadCrashHandler implements Thread.UncaughtExceptionHandler
{
	private Context context;
	private Thread.UncaughtExceptionHandler originalHandler;
	
	public ThreadCrashHandler(Context context)
	{
		this.context = context;
		// Captured before the replacement so that crashes still reach it afterwards.
		originalHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) 
	{
		String saveFileName = "exception_" + AppDataUtility.getDateTimeString("yyyyMMddHHmmss") + ".txt";
		
		ActivityUtil.saveDump(context, saveFileName, ex);
		
		originalHandler.uncaughtException(thread, ex);
	}
}
