/*
 * Configures WebViews and injects page scripts. initWebSettings applies a fixed baseline covering
 * JavaScript, storage, file and content access, zoom and layer type. setWebSettings then overrides
 * cache, zoom, viewport, font size, charset and user agent from a WebAttributes built by
 * parseAttributes. loadJavaScript, called from FSPWebViewClient.onPageFinished, adds script tags
 * to the loaded page and calls a named function once they settle. Settings that exist only on some
 * Android versions are guarded by SDK checks, and two are looked up by reflection, so a method
 * that is not found is skipped.
 */
package com.sz.fspmobile.api.base;

import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sz.fspmobile.util.AppDataUtility;

import java.lang.reflect.Method;

public class WebViewUtility {

	public static WebAttributes parseAttributes( String strAttrs ) {
		
		WebAttributes webAttr = new WebAttributes(strAttrs);
		
		return webAttr;
	}
	
	//webview 기본 설정 
	public static void initWebSettings( WebView webView ) throws Throwable {
		
		// The method throws Throwable because the reflective invoke calls below can fail, and
		// their exceptions pass straight to the caller.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		/** zoom  설정 */
		//전체 화면(PC version)
		webSettings.setUseWideViewPort(false);
		//PC 버전일 때 화면 초기 설정 
		webSettings.setLoadWithOverviewMode(true);
		//줌 컨트롤
		webSettings.setSupportZoom(true);
		//줌 컨트롤러 설정 
		webSettings.setBuiltInZoomControls(true);
		
		//롤리 팝에서 zoombutton 보여지는 것 설정 
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			
			// getDeclaredMethods lists only methods declared on the runtime settings class itself,
			// so if that class inherits setDisplayZoomControls rather than declaring it, method
			// stays null and the call is skipped.
			Class cls = webSettings.getClass();
			Method[] ms = cls.getDeclaredMethods();
			
			Method method  = null;
			
			for (Method m : ms) {
			  
				if ( m.getName().equals("setDisplayZoomControls") ) {
			    
					method  = m;
					break;
				}
			}
			
			if( method != null ) {
				
				// Hides the on-screen zoom buttons while pinch zoom stays enabled through
				// setBuiltInZoomControls(true).
				method.invoke(webSettings, false);
			}
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			
			// Same lookup for setMixedContentMode, invoked with MIXED_CONTENT_ALWAYS_ALLOW so
			// HTTPS pages may load HTTP content.
			Class cls = webSettings.getClass();
			Method[] ms = cls.getDeclaredMethods();
			Method method  = null;
			
			for (Method m : ms) {
			  
				if ( m.getName().equals("setMixedContentMode") ) {
			    
					method  = m;
					break;
				}
			}
			
			if( method != null ) {
				
				method.invoke(webSettings, WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			}
		
		}
		
		// HTML5 관련 설정
		webSettings.setSupportMultipleWindows(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(true);
		webSettings.setAllowUniversalAccessFromFileURLs(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		// The database path is set only below KitKat.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			webSettings.setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
		}

		// 하드웨어 가속
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Hardware layer on KitKat and later, software layer from Honeycomb up to KitKat;
			// older versions keep the default.
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// From Jelly Bean MR1 on, media may start playing without a user gesture.
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
	}
	
	/**
	 * Meant to run after initWebSettings, whose cache mode, zoom and wide viewport it overwrites.
	 * Zoom support and the built-in controls both follow the single zoom attribute, so with no
	 * attributes zoom stays on, wide viewport is off and cache is LOAD_DEFAULT.
	 */
	public static void setWebSettings( WebSettings webSettings, WebAttributes attrs) {
		
		//캐시 설정
		webSettings.setCacheMode(attrs.getCacheMode());
		//줌 컨트롤
		webSettings.setSupportZoom(attrs.isUseZoom());
		//줌 컨트롤러 설정 
		webSettings.setBuiltInZoomControls(attrs.isUseZoom());
		//전체 화면(PC version)
		webSettings.setUseWideViewPort(attrs.isUseViewPort());
		
		// A size of 0, meaning absent or not a number, leaves the WebView's default font size.
		if( attrs.getDefaultFontSize() > 0  ) {
			//폰트 
			webSettings.setDefaultFontSize(attrs.getDefaultFontSize());
		}
		
		// Always set; utf-8 when no charset attribute is given.
		webSettings.setDefaultTextEncodingName(attrs.getDefaultCharset());
		
		if( AppDataUtility.isNotNull(attrs.getUserAgent()) ) {
			
			String ua = webSettings.getUserAgentString();
			// Example: with agent=FSP a current agent string UA becomes 'UA FSP'; the suffix is
			// added to whatever string the settings hold at call time.
			ua += " " + attrs.getUserAgent();
			
			webSettings.setUserAgentString(ua);
		}
	}
	
	/**
	 * Builds one javascript: URL and loads it in the given WebView. With files, it injects a
	 * loader; with only a function name, it just calls that function; with neither, it does
	 * nothing.
	 */
	public static void loadJavaScript(WebView web, String[] scriptFiles, String loadScriptName) {
		
		StringBuffer buf = new StringBuffer();
		
		if( scriptFiles != null && scriptFiles.length > 0 ) {
			
			buf.append("javascript:(function() {");
			buf.append("var _jsLoader = {};");
			
			// totalCount starts at 0 and each addJavascript call raises it; all those calls run
			// synchronously before any onload or onerror fires, so the count is final when
			// callbacks compare against it.
			buf.append("_jsLoader.totalCount = ");
			buf.append(0);
			buf.append(";");
			
			buf.append("_jsLoader.loadCount = 0;");
			buf.append("_jsLoader.failedCount = 0;");
			
			buf.append("_jsLoader.callback = function() {");
			buf.append("\t_jsLoader.loadCount++;");
			
			// Without a function name, the callback only counts.
			if( loadScriptName != null && !loadScriptName.equals("") ) {
			
				// Example with two files: the first settled script makes loadCount 1, and 1 >= 2
				// is false; the second makes it 2, and the function runs once. Load errors also
				// arrive through onerror, so a failed file does not block the call.
				buf.append("\tif( (_jsLoader.loadCount + _jsLoader.failedCount) >= _jsLoader.totalCount ) {");
				
				buf.append("\t\ttry {");
				// The name is inserted as code, so it must be a callable expression such as a
				// global function name; anything it throws is caught and logged to the console.
				buf.append(loadScriptName);
				buf.append("();");
				buf.append("\t} catch( e ) {");
				buf.append("\t\tconsole.log('It failted to load function :' + e);");
				buf.append("\t} ");
				buf.append("}");
			}
			
			buf.append("};");
			
			buf.append("_jsLoader.addJavascript = function(jsFile) {");
			buf.append("\t_jsLoader.totalCount++;");
			
			buf.append(" \t\ttry { ");
			buf.append("\t \t\tvar headEl = document.getElementsByTagName('head')[0];");
			buf.append("\t \t\tvar scriptEl = document.createElement('script');");
			buf.append("\t \t\tscriptEl.type = 'text/javascript';");
			buf.append("\t \t\tscriptEl.onload = _jsLoader.callback;");
			buf.append("\t \t\tscriptEl.onerror = _jsLoader.callback;");
			buf.append("\t \t\tscriptEl.src = jsFile;");
			buf.append("\t \t\theadEl.appendChild( scriptEl );");
			buf.append(" \t\t} catch( e ) {");
			buf.append("\t\t\tconsole.log('it failed to include javascript file:' + e);");
			// failedCount grows only when creating or appending the tag throws, a case in which no
			// callback ever comes for that file.
			buf.append(" \t\t\t_jsLoader.failedCount++;");
			buf.append(" \t\t}\t");
			
			buf.append("\t};");

			for( int i = 0; i < scriptFiles.length; i++ ) {
				
				// Null or empty entries are skipped and not counted.
				if( scriptFiles[i] != null && !scriptFiles[i].equals("") ) {
					
					buf.append("_jsLoader.addJavascript('");
					buf.append(scriptFiles[i]);
					buf.append("');");
				}
			}
			
			// If every entry was skipped, loadCount is set to -1, so the callback raises it to 0
			// and 0 + 0 >= 0 runs the function once.
			buf.append("if( _jsLoader.totalCount == 0 ) { _jsLoader.loadCount = -1; _jsLoader.callback(); }");
			
			buf.append("})();");
			
			web.loadUrl(buf.toString());
			
		} else if( loadScriptName != null && !loadScriptName.equals("") ) {
		
				// No files: just call the function, inside the same try/catch used by the loader.
				buf.append("javascript:(function() {");
				buf.append("\t\ttry {");
				buf.append(loadScriptName);
				buf.append("();");
				buf.append("\t} catch( e ) {");
				buf.append("\t\tconsole.log('It failted to load function :' + e);");
				buf.append("\t} ");
				buf.append("})();");
				
				web.loadUrl(buf.toString());
		}
		
		
	}
}
