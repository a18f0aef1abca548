/*
 * Gives API classes default behaviour: they run synchronously and ignore status changes, activity
 * results and permission results. They also hold the Activity and WebView that ApiHelper sets
 * right after creating them. Subclasses report late results through sendAsyncResult and start
 * activities through startActivityForResult.
 */
package com.sz.fspmobile.api.base;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.sz.fspmobile.api.spec.FSPApi;
import com.sz.fspmobile.api.spec.FSPApiAsyncResponse;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.log.Logger;

public abstract class BaseFSPApi implements FSPApi {
	protected Activity activity = null;
	protected WebView webView = null;
	protected Logger logger = Logger.getLogger();
	protected FSPApiAsyncResponse asyncRes = null;
	
	@Override
	public void setContext(Activity context) {
		this.activity = context;
	}
	
	@Override
	public void setWebView(WebView webView) {
		this.webView = webView;
	}
	
	@Override
	public boolean isAsync(String methodName) {
		return false;
	}
	
	@Override
	public boolean isCallOnStatusChanged() {
		return false;
	}
	
	@Override
	public void onStatusChanged(int type, Intent intent) {
	}
	
	public Logger getLogger() {
		return this.logger;
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
		return false;
	}

	public Activity getActivity() {
		return activity;
	}
	
	@Override
	public void setAsyncResponse(FSPApiAsyncResponse response) {
		this.asyncRes = response;
	}
	
	/**
	 * Delivery prefers the async response handler if one was set, then the WebView callback. If
	 * neither is set, only an error is logged and the result goes nowhere.
	 */
	protected void sendAsyncResult(String callbackId, FSPResult result) {
		if(asyncRes != null) {
			asyncRes.onFinish(this, callbackId, result);
		} else if(webView != null) {
			webView.loadUrl("javascript:" + result.getCallbackString(callbackId));
		} else {
			logger.write("FSPApi", Log.ERROR, "send async result error! AsyncResponse or WebView is null.");
		}
	}
	
	protected void startActivityForResult(FSPApi callerApi, Intent intent, int requestCode) {
		// When the host implements FSPApiActivity, the calling API is passed along with the
		// request; otherwise the plain Activity method is used without it.
		if(activity instanceof com.sz.fspmobile.api.spec.FSPApiActivity) {
			com.sz.fspmobile.api.spec.FSPApiActivity act = (com.sz.fspmobile.api.spec.FSPApiActivity)activity;
			act.startActivityForResult(callerApi, intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		return false;
	}
}
