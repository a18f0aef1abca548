/*
 * Decides how a WebView handles each URL it is about to open. Dialer, mail, SMS, streaming-video
 * and Android intent URLs go to other apps. Custom fsp: URLs call FSPWebPage methods on the
 * hosting Activity to link, open or close pages. A URL carrying the popup token opens as a popup,
 * and anything unmatched is left for the WebView to load. Page start and finish show and hide the
 * current FSPWebView's progress indicator, and every finished page is passed to
 * WebViewUtility.loadJavaScript with the preload script files and onload function name. The
 * setters for the scripts and the current view must run before the pages they should affect finish
 * loading.
 */
package com.sz.fspmobile.api.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sz.fspmobile.R;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.interfaces.FSPWebPage;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.DialogHelper;
import com.sz.fspmobile.view.FSPWebView;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Holds one Activity, used for launching intents and as the FSPWebPage target, and one current
 * FSPWebView, which setCurrentWebView can re-point at another view.
 */
public class FSPWebViewClient extends WebViewClient {
	private final Activity activty;	
	private final Logger logger;	
	/**
	 * Must be set before setClearHistory(true) takes effect, since onPageFinished reads it to
	 * reach the underlying WebView.
	 */
	private FSPWebView fspWebView;  //현재 웹뷰 
	private View progressBack;
	
	/**
	 * One-shot flag: set by setClearHistory and reset in onPageFinished once the history has been
	 * cleared.
	 */
	private boolean clearHistory = false;
	
	/**
	 * Script URLs injected into each finished page; when null or empty, only loadScriptName is
	 * run, if it is set.
	 */
	protected String[] scriptFiles = null;
	/**
	 * Name of a JavaScript function called once the preload scripts have loaded or failed; it is
	 * inserted into the script as code.
	 */
	protected String loadScriptName = null;
	
	/**
	 * Message code passed to Logger.write together with the callback name and its URL or detail.
	 */
	static final String MSG_FMSVC00029 ="FMSVC00029";

	/* protocol scheme */
	public static final String URI_SCHEME_INTENT = "intent:";
	public static final String URI_SCHEME_FSP = "fsp:";
	public static final String URI_SCHEME_MARKET = "market://details?id=";
	
	///protocol tokens
	private static final String SCHME_ISOPEN = "fspisopen=true";
	
	public FSPWebViewClient(Activity activity) {
		super();
		this.activty = activity;
		this.logger = Logger.getLogger();		
	}
	
	public void setPreloadScriptFiles( String[] files ) {
		
		this.scriptFiles = files;
	}
	
	public void setOnLoadScriptName( String name ) {
		
		this.loadScriptName = name;
	}
	
	public void setCurrentWebView( FSPWebView web ) {
		
		this.fspWebView = web;
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		logger.write(MSG_FMSVC00029, new String[]{"onReceivedError", description});
	}
	
	/**
	 * Returning true tells the WebView the URL was handled here and must not be loaded, while
	 * false lets the WebView load it. The checks run in order and the first match wins, so an
	 * intent: URL that also contains fspisopen=true is still treated as an intent.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		logger.write(MSG_FMSVC00029, new String[]{"shouldOverrideUrlLoading", url});
		
		// about:blank is swallowed, so the WebView never navigates to it.
		if( url.equals("about:blank") ) {
			
			return true;
		}
		
		// ACTION_DIAL opens the dialer with the number filled in rather than placing the call; a
		// missing dialer is only logged, and true is still returned.
		if( url.startsWith("tel:") ){
			
			try {
				Intent i = new Intent(Intent.ACTION_DIAL); 
				i.setData(Uri.parse(url)); 
				activty.startActivity(i);	
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			
			return true;
			
		} 
		
		// Handed to whatever app handles mailto:; as with tel:, true is returned even when no such
		// app exists.
		if( url.startsWith("mailto:") ){
			
			try {
				
				Intent i = new Intent(android.content.Intent.ACTION_VIEW); 
				i.setData(Uri.parse(url)); 
				activty.startActivity(i);	
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			
			return true;
		}
		
		if( url.startsWith("sms:") ){
			
			// The numnber we want to send to
			
			try {
				
				Intent i = new Intent(Intent.ACTION_VIEW);
				
				String phoneNumber = null;
				// Example: for sms:0101234?body=hi the number is the text between the
				// four-character prefix and '?', i.e. 0101234, and sms_body becomes hi. Any other
				// query, such as subject=x, is ignored.
				int i2 = url.indexOf('?');
				if (i2 == -1) {
					
					phoneNumber = url.substring(4);
				
				} else {
					
					phoneNumber = url.substring(4, i2);
					Uri uri = Uri.parse(url);
					String query = uri.getQuery();
					
					if (query != null) {
						
						if (query.startsWith("body=")) {
							
							i.putExtra("sms_body", query.substring(5));
						}
					}
				}
				i.setData(Uri.parse("sms:"+phoneNumber));
				i.putExtra("address", phoneNumber);
				i.setType("vnd.android-dir/mms-sms");
				activty.startActivity(i);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			
			return true;
		}
		
		// Uses contains, not startsWith, so a URL with rtsp: anywhere in it is handed to an
		// external viewer.
		if (url.contains("rtsp:") || url.startsWith("vnd:youtube")) {
			// support for youtube videos
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				activty.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}

		// Lower-cased, so INTENT: also matches; the earlier scheme checks are case-sensitive.
		if (url.toLowerCase().startsWith(URI_SCHEME_INTENT)) {
			
			Intent parsedIntent = null;
			
			try {
				
				parsedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				// The browsable category plus a cleared component and selector leave resolution to
				// the intent's action, data and categories, so the URL cannot name a specific
				// activity to start.
				parsedIntent.addCategory(Intent.CATEGORY_BROWSABLE);
				parsedIntent.setComponent(null);
				parsedIntent.setSelector(null);
				activty.startActivity(parsedIntent);
				return true;
				
			} catch (ActivityNotFoundException ex) {
				
				// No app handles the intent: try its fallback URL or target package instead.
				return doFallback(view, parsedIntent );
				
			} catch (URISyntaxException e) {
				
				// parsedIntent is still null here, so doFallback returns false and the WebView
				// loads the raw URL itself.
				return doFallback(view, parsedIntent );
			}
		}
		
		if (url.toLowerCase().startsWith(URI_SCHEME_FSP)) {
			
			return doFsp(view, url );
		}
		
		//화면 팝업 
		if( url.contains(SCHME_ISOPEN) ) {
			
			// Only when the Activity is an FSPWebPage; otherwise the URL falls through and loads
			// in place.
			if( activty instanceof FSPWebPage ) {
				
				((FSPWebPage)activty).openPopup(url, false, null, false );
				
				return true;
			}
		}

		return false;
    }
	
	private boolean doFsp( WebView view, String url ) {
		
		if( !( activty instanceof FSPWebPage ) ) {
			
			return false;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		
		//fsp 파라미터  key=val|key=val 
		String strParams = url.substring(6);
		StringTokenizer st = new StringTokenizer( strParams, "|");
		while( st.hasMoreTokens() ) {
			
			String str = st.nextToken();
			
			if( AppDataUtility.isNotNull(str) ) {
				
				int idx = str.indexOf("=");
				
				// A token with no '=' is taken as the target URL; a later bare token or url= pair
				// overwrites it, and any duplicate key keeps its last value.
				if( idx == -1 ) {
					
					params.put("url", str );
					continue;
				}
				
				try {
					// Keys are lower-cased so that TYPE and type match; values keep their case,
					// but types are compared ignoring case.
					String key = str.substring(0, idx).toLowerCase();
					String val = str.substring(idx + 1);
					
					params.put(key, val);
					
				} catch( Exception e ) {
					
				}
			}
		}
		
		FSPWebPage fspWebPage = (FSPWebPage)activty;
		boolean bOk = false;
		
		String type = params.get("type");
		// Without a type, the call is a plain link in the current page.
		if( AppDataUtility.isNull(type) ) type = "link";
		
		String strAnimation = params.get("animation");
		boolean animation = false;
		// Only true or Y, in any case, turns animation on.
		if( AppDataUtility.isNotNull(strAnimation) && 
				(strAnimation.equalsIgnoreCase("true") || strAnimation.equalsIgnoreCase("Y"))) {
			
			animation = true;
		}
		
		//현재 화면 제거 
		if( type.equalsIgnoreCase("closepopup") || type.equalsIgnoreCase("closenew") ) {
			
			// Close types need no url: closenew passes true to closePage and closepopup false,
			// along with the optional callback script name.
			String callscript = params.get("callback");
			boolean bNew = type.equalsIgnoreCase("closenew");
			
			fspWebPage.closePage(bNew, animation, callscript );
			
			return true;
		}
		
		
		String linkUrl = params.get("url");
		if( AppDataUtility.isNull(linkUrl) ) return false;
 
		FSPConfig fspConfig = FSPConfig.getInstance();
		// Without a server config, the URL is used exactly as given.
		if( fspConfig != null && fspConfig.getServerConfig() != null ) {
			
			linkUrl = fspConfig.getServerConfig().getUrl(linkUrl);
		}
		
		// Raw attrs string, passed on unchanged to the page methods.
		String strAttrs = params.get("attrs");
		
		//현재 화면 변화 
		if( type.equalsIgnoreCase("link") ) {
			
			fspWebPage.linkPage( linkUrl, strAttrs );
			bOk = true;
			
		}  else if( type.equalsIgnoreCase("popup") ) {
			
			fspWebPage.openPopup( linkUrl, false, strAttrs, animation );
			bOk = true;
			
		}  else if( type.equalsIgnoreCase("new") ) {
			
			fspWebPage.openPopup( linkUrl, true, strAttrs, animation );
			bOk = true;
			
		} 

		return bOk;
	}
	
	private boolean doFallback( WebView view, Intent parsedIntent ) {
		
		if( parsedIntent == null ) return false;
		
		// Try the fallback URL.
		String fallbackUrl = parsedIntent.getStringExtra("browser_fallback_url");
		if (fallbackUrl != null) {
			
			view.loadUrl(fallbackUrl);
			
			//폴백이 있을때 참으로 리턴해야 한다.
			return true;
		}
		
		//비지니스 앱이 설치 되지 않았을 때.
		String packageB = parsedIntent.getPackage();
		
		if( packageB != null ) {
		
			PackageManager pm = activty.getPackageManager();
			Intent i = pm.getLaunchIntentForPackage(packageB);
			
			if( i != null ) { 
				
				activty.startActivity(i);
				
			} else { 
				
				activty.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( URI_SCHEME_MARKET + packageB)));
			} 
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		logger.write(MSG_FMSVC00029, new String[]{"onPageStarted", url});
		
		// The progress indicator stays visible from the start to the finish of each page load.
		if( fspWebView != null ) {
			
			fspWebView.setProgressVisibility(View.VISIBLE);
		}
		
		if( this.progressBack != null ) {
			this.progressBack.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		
		// The flag is consumed here, so only the first page to finish after setClearHistory(true)
		// clears the back/forward list, leaving that page as its only entry.
		if( this.clearHistory ) {
			
			//webview 이력 삭제 
			this.clearHistory = false;
			this.fspWebView.getWebView().clearHistory();
		}
		
		super.onPageFinished(view, url);
		logger.write(MSG_FMSVC00029, new String[]{"onPageFinished", url});
		
		if( fspWebView != null ) {
			
			fspWebView.setProgressVisibility(View.GONE);
		}
		
		if( this.progressBack != null ) {
			this.progressBack.setVisibility(View.GONE);
		}
		
		// Runs on every page finish, so the preload scripts and the onload function are injected
		// again into each newly loaded page.
		WebViewUtility.loadJavaScript(view, this.scriptFiles, this.loadScriptName );
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		logger.write(MSG_FMSVC00029, new String[]{"onLoadResource", url});
	}
	
	/**
	 * The load waits on the user's choice: the confirm button lets it proceed despite the SSL
	 * error, and the other button cancels it.
	 */
	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
		
		logger.write(MSG_FMSVC00029, new String[]{"onReceivedSslError", String.valueOf(error.getPrimaryError())});
		
		DialogHelper.confirm(activty, activty.getString(R.string.fsp_sslErrorAlertMessage), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handler.proceed();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handler.cancel();
			}
		});
		
	}

	/**
	 * Takes effect at the next onPageFinished, so call it before the load whose earlier history
	 * should be dropped.
	 */
	public void setClearHistory(boolean clearHistory) {
		this.clearHistory = clearHistory;
	}	
}
