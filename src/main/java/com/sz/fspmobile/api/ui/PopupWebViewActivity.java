/*
 * Shows web content in a title-less popup activity that stacks FSPWebView instances in one
 * FrameLayout, the last entry of mWebViewLists being the current, topmost view. onCreate builds
 * the first view, applies optional web settings and loads either a URL or an HTML string, chosen
 * by the popupUrlType extra. Pages can open further views through the chrome client's
 * createWindow, and the close button, back key and onCloseWindow pop them again. Lifecycle events
 * go to the current view only, and one pending FSPApi receives the next activity result.
 */
package com.sz.fspmobile.api.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sz.fspmobile.R;
import com.sz.fspmobile.api.base.FSPWebChromeClient;
import com.sz.fspmobile.api.base.FSPWebViewClient;
import com.sz.fspmobile.api.base.WebAttributes;
import com.sz.fspmobile.api.base.WebViewUtility;
import com.sz.fspmobile.api.spec.FSPApi;
import com.sz.fspmobile.api.spec.FSPApiActivity;
import com.sz.fspmobile.api.spec.UIStatusChangedListener;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.view.FSPWebView;

import java.util.LinkedList;

public class PopupWebViewActivity extends Activity implements FSPApiActivity {

	public static final String POPUP_URL_TYPE = "URL";
	public static final String POPUP_BYTESTRING_TYPE = "ByteString";

	public static final String INTENT_KEY_HEIGHT = "popupViewHeight";
	public static final String INTENT_KEY_WIDTH = "popupViewWidth";
	public static final String INTENT_KEY_TYPE = "popupUrlType";
	public static final String INTENT_KEY_SETTING = "webSettings";
	public static final String INTENT_KEY_BUTTON_SIZE = "buttonSize";
	public static final String INTENT_KEY_URL_OR_STRING = "popupViewUrl";
	public static final String INTENT_KEY_BASE_URL = "baseUrl";

	// Fallback content used when the intent carries no popupViewUrl
	public static String STRING_URL = null;

	private WebAttributes currentWebAttr;
	protected FrameLayout webViewLayout = null;
	/**
	 * Index 0 is the first view built in onCreate, and the last entry is the current one.
	 */
	protected LinkedList<FSPWebView> mWebViewLists = new LinkedList<FSPWebView>();
	protected String[] scriptFiles = null;
	protected String loadScriptName = null;

	/**
	 * -1 means no API is waiting for a result.
	 */
	protected int currentApiRequestCode = -1;
	protected FSPApi currentApi = null;
	private Configuration config = null;

	/**
	 * Name of a page function that the back key calls instead of closing the last view; empty
	 * means none.
	 */
	protected String backFunctionName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fsp_web_main);

		Intent intent = getIntent();
		int buttonSize = intent.getIntExtra("buttonSize", 0);
		String popupUrlorString = intent
				.getStringExtra(PopupWebViewActivity.INTENT_KEY_URL_OR_STRING);

		// The static fallback is used once and reset to null, so a later popup does not pick up
		// the same content.
		if (AppDataUtility.isNull(popupUrlorString)
				&& AppDataUtility.isNotNull(STRING_URL)) {
			popupUrlorString = STRING_URL;
			STRING_URL = null;
		}

		String getUrlType = intent
				.getStringExtra(PopupWebViewActivity.INTENT_KEY_TYPE);
		String webSettings = intent
				.getStringExtra(PopupWebViewActivity.INTENT_KEY_SETTING);

		webViewLayout = (FrameLayout) findViewById(R.id.webViewLayout);
		// The first view must exist before the settings, the close-button choice and the load
		// below, which all act on getCurrentWebView.
		createWebView(true);
		config = this.getResources().getConfiguration();

		if (AppDataUtility.isNotNull(webSettings)) {
			this.currentWebAttr = WebViewUtility.parseAttributes(webSettings);
			WebViewUtility.setWebSettings(getCurrentWebView().getWebView()
					.getSettings(), currentWebAttr);
		}

		// INTENT_KEY_BUTTON_SIZEプロパティを設定しないとあるいは１０未満で
		// close buttonがなくなる
		if (buttonSize < 10) {
			getCurrentWebView().setCloseButtonVisible(false);
		}

		if (getUrlType.equals(POPUP_URL_TYPE)) {
			getCurrentWebView().getWebView().loadUrl(popupUrlorString);
			getCurrentWebView().getWebView().invalidate();
		} else if (getUrlType.equals(POPUP_BYTESTRING_TYPE)) {
			// UTF-8 is used unless web settings were given, in which case their default charset
			// replaces it.
			String defEncoding = "utf-8";
			if (currentWebAttr != null) {
				defEncoding = currentWebAttr.getDefaultCharset();
			}

			String baseUrl = intent
					.getStringExtra(PopupWebViewActivity.INTENT_KEY_BASE_URL);
			// With a base URL, relative links inside the HTML string resolve against it.
			if (baseUrl != null && !baseUrl.equals("")) {
				getCurrentWebView().getWebView().loadDataWithBaseURL(baseUrl,
						popupUrlorString, "text/html", defEncoding, null);
			} else {
				// On Honeycomb and later the charset goes inside the MIME type with a null
				// encoding argument; older releases take it as the encoding argument.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					getCurrentWebView().getWebView().loadData(popupUrlorString,
							"text/html; charset=" + defEncoding, null);
				} else {
					getCurrentWebView().getWebView().loadData(popupUrlorString,
							"text/html", defEncoding);
				}
			}
		}
	}

	@Override
	public void startActivityForResult(FSPApi api, Intent intent,
			int requestCode) {
		// Records the API before launching so onActivityResult knows where to send the result.
		setCurrentApi(api, requestCode);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void setCurrentApi(FSPApi api, int requestCode) {
		currentApiRequestCode = requestCode;
		currentApi = api;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Delivers the result only when an API is pending, then clears it so each registered API
		// gets at most one result.
		if (this.currentApiRequestCode != -1 && this.currentApi != null) {
			currentApi.onActivityResult(requestCode, resultCode, data);
		}
		currentApiRequestCode = -1;
		currentApi = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		config = newConfig;
	}

	/**
	 * Returns null if called before the layout is found. Each new view is added last to both the
	 * stack and the FrameLayout, so it draws above the earlier ones and becomes current.
	 */
	protected FSPWebView createWebView(boolean child) {
		if (webViewLayout == null) {
			return null;
		}
		FSPWebView fspWebView = new FSPWebView(this);

		fspWebView.setChildView(child);
		FSPWebViewClient fspWebViewClient = new FSPWebViewClient(this);
		fspWebView.setFSPWebViewClient(fspWebViewClient);

		FSPWebChromeClient chromeClient = new FSPWebChromeClient(
				fspWebView.getApiManager(), this);
		chromeClient.setFSPChromeClient(new FSPWebChromeClient.FSPChromeClient() {
			@Override
			public void onReceivedTitle(String title) {
				// A page title is applied only when no web settings were given or their title is
				// empty, and an empty page title is ignored.
				if (currentWebAttr == null || currentWebAttr.getTitle().equals("")) {
					if (title != null && !title.equals("")) {
						fspWebView.setTitle(title);
					}
				}
			}

			@Override
			public void onCloseWindow(WebView window) {
				removeWebView();
			}

			@Override
			public FSPWebView createWindow() {
				return createWebView(true);
			}
		});
		fspWebView.setFSPWebChromeClient(chromeClient);

		View btnClose = fspWebView.getCloseButton();
		if (btnClose != null) {
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With one view left, closing ends the whole activity via remove; otherwise
					// only the top view is popped.
					if (mWebViewLists.size() == 1) {
						remove();
					} else {
						removeWebView();
					}
				}
			});
		}
		mWebViewLists.add(fspWebView);
		webViewLayout.addView(fspWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return fspWebView;
	}

	protected void removeWebView() {
		if (mWebViewLists.size() <= 0) {
			return;
		}
		// Pops from the end, so only the current view is destroyed and the one beneath it becomes
		// current.
		FSPWebView fspWebView = mWebViewLists.removeLast();
		fspWebView.destoryWeb();
		webViewLayout.removeView(fspWebView);
	}

	protected void removeAllWebViews() {
		if (mWebViewLists.size() <= 0) {
			return;
		}
		while (mWebViewLists.size() > 0) {
			FSPWebView fspWebView = mWebViewLists.removeLast();
			fspWebView.destoryWeb();
			webViewLayout.removeView(fspWebView);
		}
	}

	/**
	 * Keeps the first view and drops every view stacked above it, e.g. three views leave one.
	 */
	protected void removeAllChildWebViews() {
		if (mWebViewLists.size() <= 1) {
			return;
		}
		while (mWebViewLists.size() > 1) {
			FSPWebView fspWebView = mWebViewLists.removeLast();
			fspWebView.destoryWeb();
			webViewLayout.removeView(fspWebView);
		}
	}

	protected int getWebViewListCount() {
		return mWebViewLists.size();
	}

	/**
	 * Returns null when the stack is empty, as after onDestroy.
	 */
	protected FSPWebView getCurrentWebView() {
		if (mWebViewLists.size() <= 0) {
			return null;
		}
		return mWebViewLists.getLast();
	}

	@Override
	protected void onResume() {
		super.onResume();
		fireOnStatusChagned(UIStatusChangedListener.RESUME, getIntent());
	}

	@Override
	protected void onPause() {
		super.onPause();
		fireOnStatusChagned(UIStatusChangedListener.PAUSE, getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		config = null;
		// Fired before the views are removed so the current view still exists to receive it.
		fireOnStatusChagned(UIStatusChangedListener.DESTORY, getIntent());
		removeAllWebViews();
		webViewLayout = null;
	}

	/**
	 * Only the current view is told; views below it get no status change.
	 */
	protected void fireOnStatusChagned(int status, Intent i) {
		if (getCurrentWebView() != null) {
			getCurrentWebView().onStatusChanged(status, i);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		fireOnStatusChagned(UIStatusChangedListener.NEWINTENT, intent);
	}

	@Override
	public void onBackPressed() {
		// Order matters: page history is used first, then the single-view case runs the page's
		// back function or closes, and otherwise the top view is popped.
		FSPWebView fspWebView = getCurrentWebView();
		if (fspWebView == null) {
			finish();
			return;
		}

		WebView web = fspWebView.getWebView();
		if (web != null && web.canGoBack()) {
			web.goBack();
		} else if (getWebViewListCount() <= 1) {
			if (backFunctionName != null && !backFunctionName.equals("")) {
				// Example: after overrideBack("goBack") this loads "javascript:goBack();".
				fspWebView.getWebView().loadUrl(
						"javascript:" + backFunctionName + "();");
			} else {
				remove();
			}
		} else {
			removeWebView();
		}
	}

	@Override
	public boolean isShowTitlebar() {
		return false;
	}

	@Override
	public boolean isShowMenubar() {
		return false;
	}

	@Override
	public int getScreenOrientation() {
		// config is filled in onCreate, refreshed by onConfigurationChanged and cleared in
		// onDestroy, after which this reports undefined.
		return (config == null ? Configuration.ORIENTATION_UNDEFINED
				: config.orientation);
	}

	@Override
	public void setScreenOrientation(int screentOrientation) {
		if (screentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (screentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			// Any other value, such as undefined, lets the sensor choose.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	@Override
	public void setVisibleTitleIcon(boolean isVisible) {

	}

	@Override
	public boolean isVisibleTitleIcon() {
		return false;
	}

	@Override
	public void setVisibleBackButton(boolean isVisible) {

	}

	@Override
	public boolean isVisibleBackButton() {
		return false;
	}

	@Override
	public void setTitleText(String title) {
		getCurrentWebView().setTitle(title);
	}

	@Override
	public String getTitleText() {
		return getCurrentWebView().getTitle();
	}

	@Override
	public void setVisibleTitlebar(boolean isVisible) {

	}

	@Override
	public void setVisibleMenubar(boolean isVisible) {

	}

	@Override
	public void remove() {
		// Clears form data and cache of the current view only when the web settings ask for it,
		// then finishes.
		if (currentWebAttr != null && currentWebAttr.isClearCache()) {
			FSPWebView fspWebView = getCurrentWebView();
			WebView web = fspWebView.getWebView();
			web.clearFormData();
			web.clearCache(true);
		}
		finish();
	}

	@Override
	public void overrideBack(String functionName) {
		// Passing an empty string or null restores the default back behaviour.
		backFunctionName = functionName;
	}

	@Override
	public void loadJavascript(String script) {
		FSPWebView fspWebView = getCurrentWebView();
		fspWebView.loadJavascript(script);
	}
}
