/*
 * Runs script-to-native API calls for one WebView and Activity, turning each result into a
 * javascript: callback loaded into that WebView. API objects come from the shared ApiHelper on
 * first use and are kept per name, so later calls reuse the same object. APIs that ask for status
 * changes also go into a second map, which onStatusChanged walks. Calls run on the caller's thread
 * unless both caller and API allow async, in which case a worker thread runs them and posts the
 * result back through the WebView.
 */
package com.sz.fspmobile.api.base;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.sz.fspmobile.api.spec.FSPApi;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.api.spec.FSPResult.ErrorCode;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class ApiManager {
	private final Activity activity;
	private final WebView webView;
	
	private ApiHelper apiHelper = null;
	
	// Loaded api(s)
	private HashMap<String, FSPApi> apiObject = new HashMap<String, FSPApi>(8);
	
	// Loaded api(s) that call onStatusChanged
	private HashMap<String, FSPApi> statusChangedApiObject = new HashMap<String, FSPApi>(8);
	
	public ApiManager(WebView webView, Activity activity) {
		this.activity = activity;
		this.webView = webView;
		this.apiHelper = ApiHelper.getSharedInstance(activity);
	}
	
	/**
	 * Always returns an empty string; the actual answer reaches script only through the callback
	 * URL loaded into the WebView.
	 */
	public String execute(final String apiName, final String methodName, String objArgs, final String callbackId, boolean isAsync) {
		
		FSPResult result = null;
		boolean runAsync = false;
		try {
			FSPApi api = apiObject.get(apiName);
			
			if(api == null) {
				api = apiHelper.getApi(apiName, activity, webView);
				if(api != null) {
					apiObject.put(apiName, api);
					if(api.isCallOnStatusChanged()) statusChangedApiObject.put(apiName, api);
				}
			}
			
			if(api == null) {
				result = new FSPResult(ErrorCode.API_NOT_FOUND);
				if(webView != null) {
					webView.loadUrl("javascript:" + result.getCallbackString(callbackId));
				}
				return "";
			}
			JSONArray args = new JSONArray(objArgs);
			// Async needs both the caller's isAsync flag and the API's consent for this method.
			// For example, isAsync=true with BaseFSPApi's default isAsync still runs
			// synchronously.
			if(isAsync) {
				runAsync = api.isAsync(methodName);
			}
			
			if(runAsync) {
				final FSPApi runApi = api;
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							final FSPResult asyncResult = runApi.execute(methodName, args, callbackId);
							int resultCode = asyncResult.getResultCode();
							
							// A NO_RESULT marked keepCallback means the API will report later by
							// itself, so nothing is posted now. Any other result is loaded on the
							// WebView's thread through post.
							if( !( resultCode == FSPResult.ErrorCode.NO_RESULT.ordinal() && asyncResult.isKeepCallback() ) ) {
								webView.post(new Runnable() {
									@Override
									public void run() {
										webView.loadUrl("javascript:" + asyncResult.getCallbackString(callbackId));
									}
								});
							}
						} catch(Exception e) {
							e.printStackTrace();
							webView.post(new Runnable() {
								@Override
								public void run() {
									loadResult(new FSPResult(ErrorCode.ERROR), callbackId);
								}
							});
						}
					}
				});
				
				t.start();
				
				// Script at once receives NO_RESULT with keepCallback set, which keeps its
				// callback alive for the result the worker posts later.
				result = new FSPResult(ErrorCode.NO_RESULT);
				result.setKeepCallback(true);
				webView.loadUrl("javascript:" + result.getCallbackString(callbackId));
				
				return "";
			} else {
				result = api.execute(methodName, args, callbackId);
				return loadResult(result, callbackId);
			}
			} catch (ClassNotFoundException e) {
				result = new FSPResult(ErrorCode.API_NOT_FOUND);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				result = new FSPResult(ErrorCode.INVALID_ACCESS);
				e.printStackTrace();
			} catch (InstantiationException e) {
				result = new FSPResult(ErrorCode.INSTANTITAION_ERROR);
				e.printStackTrace();
			} catch (JSONException e) {
				result = new FSPResult(ErrorCode.JSON_ERROR);
				e.printStackTrace();
			}
			
			// Failures in lookup, creation or argument parsing arrive here as API_NOT_FOUND,
			// INVALID_ACCESS, INSTANTITAION_ERROR or JSON_ERROR, and are delivered like a normal
			// result.
			if(!runAsync) return loadResult(result, callbackId);
			else return "";
	}
	
	private String loadResult(FSPResult result, String callbackId) {
		// Nothing is sent without a WebView or with a null or empty callbackId, and a null result
		// sends FSPResult's default callback string.
		if(webView != null && callbackId != null && !callbackId.equals("")) {
			String str = "";
			if(result != null) {
				str = result.getCallbackString(callbackId);
				webView.loadUrl("javascript:" + str);					
			} else {
				try {
					str = FSPResult.getDefaultCallbackString(callbackId);
					webView.loadUrl("javascript:" + str);					
				} catch (Exception e) {
				}
			}
		}
		
		return "";
	}
	
	public void clear() {
		apiObject = null;
		statusChangedApiObject = null;
	}
	
	public void onStatusChanged(int type, Intent intent) {
		if(statusChangedApiObject != null && statusChangedApiObject.size() > 0) {
			Iterator<FSPApi> iter = statusChangedApiObject.values().iterator();
			while(iter.hasNext()) {
				FSPApi api = iter.next();
				api.onStatusChanged(type, intent);
			}
		}
	}
	
	public Iterator<FSPApi> getLoadedAllApis() {
		return apiObject.values().iterator();
	}
}
