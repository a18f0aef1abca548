package com.sz.fspmobile.net;

import android.webkit.CookieManager;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * java.net 연결과 웹뷰가 같은 쿠키를 쓰도록 WebKit CookieManager 를 CookieHandler 로 잇는다.
 */
public class WebKitProxyCookieManager extends CookieHandler {
	private final CookieManager webkitCookieManager;

	public WebKitProxyCookieManager() {
		webkitCookieManager = CookieManager.getInstance();
	}

	@Override
	public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
		Map<String, List<String>> res = new HashMap<String, List<String>>();
		String cookie = webkitCookieManager.getCookie(uri.toString());
		if (cookie != null && cookie.length() > 0) {
			res.put("Cookie", Collections.singletonList(cookie));
		}
		return res;
	}

	@Override
	public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
		String url = uri.toString();
		for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
			String key = entry.getKey();
			if (key != null && (key.equalsIgnoreCase("Set-Cookie") || key.equalsIgnoreCase("Set-Cookie2"))) {
				for (String value : entry.getValue()) {
					webkitCookieManager.setCookie(url, value);
				}
			}
		}
	}
}
