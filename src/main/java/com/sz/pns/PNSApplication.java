/*
 * Sets up the app process: it creates the FSPConfig instance when the app starts, and logs the
 * package name under code FMSVC00001 on create and under FMSVC00002 on terminate.
 */
package com.sz.pns;

import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.log.Logger;

public class PNSApplication extends MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		// Created right after super.onCreate(), before any other work in the app's own callbacks.
		FSPConfig.createInstance(this);
		Logger logger = Logger.getLogger();
		String msg = getPackageName();
		logger.write("FMSVC00001", msg);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		Logger logger = Logger.getLogger();
		String msg = getPackageName();
		logger.write("FMSVC00002", msg);
		super.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	
}
