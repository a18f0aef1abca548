/*
 * Creates the shared FSPConfig when the process starts and releases it on termination;
 * getResourceHelper delegates to it and returns null until onCreate has stored a non-null
 * instance.
 */
package com.sz.fspmobile.app;

import android.app.Application;

import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.util.ResourceHelper;

public class FSPGlobalApplication extends Application {

	private FSPConfig fspMobile;
	
	public ResourceHelper getResourceHelper(){
		if(fspMobile != null){
			return fspMobile.getResourceHelper();
		}else{
			return null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		fspMobile = FSPConfig.createInstance(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		
		if(fspMobile != null){
			fspMobile.remove();
		}
	}

	
}
