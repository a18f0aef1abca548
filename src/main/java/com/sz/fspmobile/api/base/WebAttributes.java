/*
 * Parses a page attribute string of key=value pairs separated by ';' into a map and exposes typed
 * getters with defaults for cache mode, zoom, viewport, font size, charset, title, user agent
 * suffix and similar settings. Keys are lower-cased at parse time, pairs without '=' are dropped,
 * and a repeated key keeps its last value. Yes/no attributes count only 'y' as true, and a missing
 * or empty value falls back to each getter's own default. WebViewUtility.setWebSettings reads
 * several of these getters to configure a WebView.
 */
package com.sz.fspmobile.api.base;

import android.webkit.WebSettings;

import com.sz.fspmobile.util.AppDataUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.StringTokenizer;

public class WebAttributes {

	private static final String ATTR_MENUBAR = "menubar";
	private static final String ATTR_ZOOM = "zoom";
	private static final String ATTR_VIEWPORT = "viewport";
	private static final String ATTR_TITLEBAR = "titlebar";
	private static final String ATTR_TITLE = "title";
	private static final String ATTR_CHARSET = "charset";
	private static final String ATTR_INITIAL_SCALE = "initialscale";
	private static final String ATTR_BACK = "back";
	private static final String ATTR_CLEAR_CACHE = "clearcache";
	private static final String ATTR_FONT_SIZE = "fontsize";
	private static final String ATTR_AGENT = "agent";
	private static final String ATTR_COOKIE = "cookie";
	private static final String ATTR_GEO = "geo";
	
	private static final String ATTR_CACHE = "cache";

	/**
	 * Never null after construction; it stays empty when the attribute string is null, so every
	 * getter returns its default.
	 */
	private HashMap<String, String> mAttrMap = null;
	
	public WebAttributes(String attrs) {
		
		mAttrMap = new HashMap<String, String>();
		
		if( attrs == null ) {
			
			return;
		}
		
		// Example: 'Zoom=N;title=My%20Page;bad' gives {zoom=N, title=My%20Page}; 'bad' has no '='
		// and is skipped.
		StringTokenizer st = new StringTokenizer(attrs, ";");
		
		while (st.hasMoreTokens()) {
			String str = st.nextToken();
			
			if (AppDataUtility.isNotNull(str)) {
				
				int idx = str.indexOf("=");
				
				if (idx == -1) {
					continue;
				}
				
				try {
					String key = str.substring(0, idx).toLowerCase();
					String val = str.substring(idx + 1);
					
					mAttrMap.put(key, val);
					
				} catch (Exception e) {
					
				}
				
			}
		}	
	}

	/**
	 * Lookups must use lower-case keys because parsing lower-cased them; an absent key gives null.
	 */
	public String getAttribute(String key) {
		
		if( mAttrMap == null ) return null;
		
		String value = mAttrMap.get(key);
		return value;
	}
	
	/**
	 * y, empty, missing or unrecognised values give LOAD_DEFAULT; n gives LOAD_NO_CACHE and o
	 * gives LOAD_CACHE_ELSE_NETWORK, ignoring case.
	 */
	public int getCacheMode() {
		
		String value = getAttribute(ATTR_CACHE);
		if( value == null || value.equals("") ) return WebSettings.LOAD_DEFAULT;
		
		if (value.equalsIgnoreCase("y")) {
			return WebSettings.LOAD_DEFAULT;
		}
		
		if (value.equalsIgnoreCase("n")) {
			return WebSettings.LOAD_NO_CACHE;
		}
		
		if (value.equalsIgnoreCase("o")) {
			return WebSettings.LOAD_CACHE_ELSE_NETWORK ;
		}
		
		return WebSettings.LOAD_DEFAULT;
	}
	
	/**
	 * A missing or empty value returns isDef; otherwise only y, in any case, is true, so values
	 * such as 'true' or 'yes' read as false.
	 */
	public boolean getBoolen(String key, boolean isDef) {

		String value = getAttribute(key);
		if (value == null || value.equals("")) return isDef;

		return value.equalsIgnoreCase("y");
	}
	
	//와이드 뷰포트 사용 여부 
	public boolean isUseViewPort() {
		
		// Defaults to off when absent, as does the cookie attribute.
		return getBoolen(ATTR_VIEWPORT , false);
	}
	
	/**
	 * Unlike viewport and cookie, geolocation defaults to on when absent.
	 */
	public boolean isUseGeolocation() {
		return getBoolen(ATTR_GEO , true );
	}
	
	//줌 컨트롤
	public boolean isUseZoom() {
		
		return getBoolen(ATTR_ZOOM , true);
	}
	
	//메뉴바 
	public boolean isMenubar() {
		
		return getBoolen(ATTR_MENUBAR, true);
	}
	
	/**
	 * Raw value of the same key that isMenubar interprets, for callers that need more than yes or
	 * no.
	 */
	public String getMenubar() {
		
		return getAttribute(ATTR_MENUBAR);
	}
	
	
	//타이틀바
	public boolean isTitlebar() {
		
		return getBoolen(ATTR_TITLEBAR, true);
	}
	
	public String getTitlebar() {
		
		return getAttribute(ATTR_TITLEBAR);
	}
	
	//백키 
	public boolean isBack() {
		
		return getBoolen(ATTR_BACK, true);
	}
	
	public String getBack() {
		
		return getAttribute(ATTR_BACK);
	}
	
	 
	//캐시 삭제
	public boolean isClearCache() {
		
		return getBoolen(ATTR_CLEAR_CACHE, true);
	}
	
	//기본 charset 
	public String getDefaultCharset() {
		
		String value = getAttribute(ATTR_CHARSET);
		if( value == null || value.equals("") ) return "utf-8";
		
		return value;
	}
	
	/**
	 * 0 stands for unset, for both absent and non-numeric values; setWebSettings applies the size
	 * only when it is above 0.
	 */
	public int getDefaultFontSize() {
		
		String value = getAttribute(ATTR_FONT_SIZE);
		
		if( value == null || value.equals("") ) return 0;
		
		try {
			int size = Integer.parseInt(value);
			return size;
			
		} catch (NumberFormatException e ) {
			return 0;
		}
	}
		
	//타이틀 값 
	public String getTitle() {
		
		// Percent-decoded as UTF-8, so title=My%20Page gives 'My Page'. A malformed escape such as
		// %zz makes decode throw, and the raw value is returned instead; an absent title gives an
		// empty string.
		String value = getAttribute(ATTR_TITLE);
		
		if( value == null ) return "";
		
		try {
			return URLDecoder.decode(value, "utf-8");
			
		} catch ( UnsupportedEncodingException e ) {
			
			return value;
		} catch ( IllegalArgumentException e ) {
			
			return value;
		}
	}
	
	/**
	 * -1 when the value is absent or not a number.
	 */
	public int getInitialScale() {
		
		int scale = -1;
		
		String value = getAttribute(ATTR_INITIAL_SCALE );
		if( value == null || value.equals("") ) return scale;
		
		try {
			
			scale = Integer.parseInt(value);
		
		} catch(NumberFormatException e ) {
			scale = -1;
		}
		
		return scale;
	}
	
	/**
	 * Empty string when absent; setWebSettings appends a non-empty value to the existing user
	 * agent.
	 */
	public String getUserAgent() {
		
		String value = getAttribute(ATTR_AGENT);
		if( value == null ) return "";
		
		return value;
	}
	
	public boolean isAllowCookie() {
		
		return getBoolen(ATTR_COOKIE, false);
	}
}
