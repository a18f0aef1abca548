/*
 * Hosts a stack of FSPWebView pages in one FrameLayout and bridges them to the activity's title
 * bar, menu bar, back key, orientation and activity results. onCreate turns the configured script
 * names into URLs, creates the first page, then shows a menu from the launching intent's extras or
 * from the first-menu hooks. Pages are pushed by createWebView, which openPopup and the chrome
 * client's window creation call, and popped from the end by removeWebView, closePage and
 * pressBack. The last list element is the current page, which is what loadUrl, loadJavascript,
 * linkPage and the lifecycle status notifications target. Activity results go either to the
 * current page's file chooser or to the FSPApi registered through setCurrentApi.
 */
package com.sz.fspmobile.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.sz.fspmobile.BaseActivity;
import com.sz.fspmobile.R;
import com.sz.fspmobile.api.base.ApiManager;
import com.sz.fspmobile.api.base.FSPWebChromeClient;
import com.sz.fspmobile.api.base.FSPWebViewClient;
import com.sz.fspmobile.api.base.WebAttributes;
import com.sz.fspmobile.api.base.WebViewUtility;
import com.sz.fspmobile.api.spec.FSPApi;
import com.sz.fspmobile.api.spec.FSPApiActivity;
import com.sz.fspmobile.api.spec.UIStatusChangedListener;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.interfaces.FSPWebPage;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.DialogHelper;
import com.sz.fspmobile.view.FSPWebView;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Each page keeps its own client, chrome client and attributes, while title bar, menu bar, back
 * override and pending API state are shared by all pages of the activity.
 */
public class WebMainFrameActivity extends BaseActivity implements FSPApiActivity, FSPWebPage {

    /**
     * Views are only added at the end, so index 0 is the first page created in onCreate.
     */
    protected LinkedList<FSPWebView> mWebViewLists = new LinkedList<FSPWebView>();

    /**
     * Filled from a string-array resource in onCreate, with each entry overwritten by its full
     * server URL; every client created later gets this same array for preloading, and it stays
     * null if loading the resource throws.
     */
    protected String[] scriptFiles = null;

    /**
     * Read from a string resource in onCreate and passed to each new web view client; null if the
     * resource lookup throws.
     */
    protected String loadScriptName = null;

    /**
     * -1 means no API request is pending; onActivityResult only forwards to currentApi when this
     * is not -1.
     */
    protected int currentApiRequestCode = -1;

    protected FSPApi currentApi = null;

    /**
     * Last known configuration, updated in onConfigurationChanged and cleared in onDestroy;
     * getScreenOrientation reports ORIENTATION_UNDEFINED while it is null.
     */
    private Configuration config = null;

    /**
     * When non-empty, a back press on the only page with no history calls this JavaScript function
     * instead of closing; overrideBack sets it.
     */
    protected String backFunctionName = "";

    /**
     * Container the pages are stacked in; createWebView returns null while it is null, which is
     * the case before onCreate finds it and after onDestroy.
     */
    protected FrameLayout webViewLayout = null;

    /**
     * Lets currentApi keep its registration across its own result: onActivityResult sets this true
     * before the callback, and a setCurrentApi call inside that callback flips it to false so the
     * fields are not cleared.
     */
    private boolean isApiClear = true;

    @Override
    protected int getLayoutId() {
        // The layout must contain the webViewLayout container, or no page can be created.
        return R.layout.fsp_web_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be looked up before createWebView, which does nothing while the container is null.
        webViewLayout = (FrameLayout) findViewById(R.id.webViewLayout);
        try {
            scriptFiles = getResources().getStringArray(R.array.fsp_includeScriptFiles);
            if (scriptFiles != null && scriptFiles.length > 0) {
                for(int cnt = 0; cnt < scriptFiles.length ; cnt++) {
                    // A relative entry is replaced in place by the URL the server config builds
                    // for it, so the array holds absolute URLs from here on.
                    scriptFiles[cnt] = getFsp().getServerConfig().getUrl(scriptFiles[cnt]);
                }
            }
            loadScriptName = getResources().getString(R.string.fsp_loadScriptName);
        } catch (Exception e) {
            // A failure is only logged, so fields set before it keep their values: if the array
            // loads but the string lookup throws, scriptFiles is filled and loadScriptName stays
            // null.
            getLogger().writeException("WebMainFrameActivity#loadScriptInfo", e);
        }

         // The first page must exist before displayMenu, which reads the current page without a
         // null check; subclasses decide through isFirstWebViewToChild whether it is a child view.
         createWebView(isFirstWebViewToChild());

        config = getResources().getConfiguration();

        Intent intent = getIntent();
        // Extras take priority; if they exist but lack MenuUrl, displayMenu still sets bars and
        // title but loads nothing.
        if (intent != null && intent.getExtras() != null) {
            Bundle carry = intent.getExtras();
            String menuTitle = carry.getString("MenuName");
            String menuUrl = carry.getString("MenuUrl");
            String attrs = carry.getString("MenuAttrs");
            String menuID = carry.getString("MenuID");

            displayMenu(menuID, menuTitle, menuUrl, attrs);
        } else {
            // Without extras, a page is loaded only when a subclass supplies a first menu URL; the
            // base hooks return null, so nothing loads.
            if(AppDataUtility.isNotNull(getFirstMenuUrl())){
                displayMenu(null, null, getFirstMenuUrl(), getFirstMenuAttributes());
            }
        }
        // CREATE is sent after the first load has been started, to the page that is then on top.
        fireOnStatusChagned(UIStatusChangedListener.CREATE, intent);
    }

    protected boolean isFirstWebViewToChild() {
        return false;
    }

    protected String getFirstMenuUrl() { return null; }

    protected String getFirstMenuAttributes() { return null; }

    /**
     * Does nothing while no page exists, for example after onDestroy has removed them all.
     */
    protected void fireOnStatusChagned(int status, Intent i) {
        if (getCurrentWebView() != null) {
            getCurrentWebView().onStatusChanged(status, i);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String actionName = intent.getAction();
        // Only intents with no action are treated as menu navigation, and they load into the
        // current top page rather than a new one; NEWINTENT is sent in either case.
        if (actionName == null || actionName.equals("")) {
            Bundle carry = intent.getExtras();

            if (carry != null) {
                String menuTitle = carry.getString("MenuName");
                String menuUrl = carry.getString("MenuUrl");
                String attrs = carry.getString("MenuAttrs");
                String menuID = carry.getString("MenuID");

                displayMenu(menuID, menuTitle, menuUrl, attrs);
            }
        }
        fireOnStatusChagned(UIStatusChangedListener.NEWINTENT, intent);
    }

    /**
     * Builds a page with its own client and chrome client, the latter bound to the page's
     * ApiManager, then appends it to the list and layout so it becomes the current page, drawn
     * above earlier ones.
     */
    protected FSPWebView createWebView(boolean child) {
        if(webViewLayout == null) return null;

        FSPWebView fspWebView = new FSPWebView(this);
        fspWebView.setChildView(child);
        FSPWebViewClient fspWebViewClient = getFSPWebViewClient();
        fspWebViewClient.setPreloadScriptFiles(scriptFiles);
        fspWebViewClient.setOnLoadScriptName(loadScriptName);
        fspWebView.setFSPWebViewClient(fspWebViewClient);
        FSPWebChromeClient chromeClient = getFSPWebChromeClient(fspWebView.getApiManager());
        fspWebView.setFSPWebChromeClient(chromeClient);

        // 우측 메뉴 정리
        View btnClose = fspWebView.getCloseButton();
        // With one page left the button closes the activity through remove, which may ask for
        // confirmation; otherwise it pops the last page in the list.
        if(btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mWebViewLists.size() == 1) {
                        remove();
                    } else {
                        removeWebView();
                    }
                }
            });
        }

        // webView Add
        mWebViewLists.add(fspWebView);
        // List order and layout child order are kept in step, so the last list element is the top
        // visible view.
        webViewLayout.addView(fspWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return fspWebView;
    }

    /**
     * Subclasses can return a customized client; createWebView calls this once per page, so each
     * page gets a new instance.
     */
    protected FSPWebViewClient getFSPWebViewClient() {
        FSPWebViewClient fspWebViewClient = new FSPWebViewClient(this);
        return fspWebViewClient;
    }

    protected FSPWebChromeClient getFSPWebChromeClient(final ApiManager apiManger) {
        FSPWebChromeClient chromeClient = new FSPWebChromeClient(apiManger, this);
        chromeClient.setFSPChromeClient(new FSPWebChromeClient.FSPChromeClient(){
            @Override
            public void onReceivedTitle(String title) {
                // The callback does not receive its view, so the owning page is found by matching
                // the ApiManager instance given at creation; if that page has already been
                // removed, the title is ignored.
                FSPWebView fspWebView = null;
                for (FSPWebView v : mWebViewLists) {
                    if (v.getApiManager() == apiManger) {
                        fspWebView = v;
                        break;
                    }
                }
                if (fspWebView == null) return;

                WebAttributes webAttributes = fspWebView.getWebAttributes();
                // Only child views take the page's own title, and only when their attributes set
                // no title and the received title is non-empty.
                if(fspWebView.isChildView() && (webAttributes == null || AppDataUtility.isNull(webAttributes.getTitle())) && AppDataUtility.isNotNull(title)) {
                    fspWebView.setTitle(title);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                // Pops the last page in the list.
                removeWebView();
            }

            @Override
            public FSPWebView createWindow() {
                // A window requested by page content becomes a new child view on top of the stack.
                return createWebView(true);
            }
        });
        return chromeClient;
    }

    protected void removeWebView() {
        // Pops the top page, detaches it from the layout and destroys it; no-op when the list is
        // empty.
        if(mWebViewLists.size() <= 0) return;
        FSPWebView fspWebView = mWebViewLists.removeLast();
        webViewLayout.removeView(fspWebView);
        fspWebView.destoryWeb();
    }

    protected void removeAllWebViews() {
        if(mWebViewLists.size() <= 0) return;
        // Empties the whole stack from the top down; onDestroy uses this.
        while(mWebViewLists.size() > 0) {
            FSPWebView fspWebView = mWebViewLists.removeLast();
            webViewLayout.removeView(fspWebView);
            fspWebView.destoryWeb();
        }
    }

    protected void removeAllChildWebViews() {
        if(mWebViewLists.size() <= 1) return;
        // Keeps only index 0, the page created in onCreate, and destroys every page above it.
        while(mWebViewLists.size() > 1) {
            FSPWebView fspWebView = mWebViewLists.removeLast();
            webViewLayout.removeView(fspWebView);
            fspWebView.destoryWeb();
        }
    }

    protected int getWebViewListCount() {
        return mWebViewLists.size();
    }

    protected FSPWebView getCurrentWebView() {
        if(mWebViewLists.size() <= 0) return null;
        // The most recently added page is the current one; null when the stack is empty.
        return mWebViewLists.getLast();
    }

    /**
     * Precondition: a current page exists, since its settings are read without a null check.
     */
    protected void displayMenu(String menuID, String menuTitle, String menuUrl, String attrs) {

        // 메뉴설정들 초기화
        setVisibleMenubar();
        // Bars and back button are reset to visible before attributes apply, so a menu does not
        // inherit a previous menu's hidden bars.
        setVisibleTitlebar();
        setVisibleBackButton(true);

        FSPWebView web = getCurrentWebView();

        WebSettings settings = web.getWebView().getSettings();

        // parse attributes
        Logger logger = getLogger();
        // The back button stays visible unless the attributes give a back value.
        boolean isBackbtn = true;
        WebAttributes webAttr = null;
        // Parsed attributes are stored on the page so onReceivedTitle can see whether a fixed
        // title was set.
        if (AppDataUtility.isNotNull(attrs)) {
            logger.write("FMSVC00027", attrs);
            webAttr = WebViewUtility.parseAttributes(attrs);
            web.setWebAttributes(webAttr);

            if (AppDataUtility.isNotNull(webAttr.getMenubar())) {
                setVisibleMenubar(webAttr.isMenubar());
            }
            if (AppDataUtility.isNotNull(webAttr.getTitlebar())) {
                setVisibleTitlebar(webAttr.isTitlebar());
            }
            if (AppDataUtility.isNotNull(webAttr.getBack())) {
                isBackbtn = webAttr.isBack();
            }

            WebViewUtility.setWebSettings(settings, webAttr);

            // setting properties
            if (webAttr.getInitialScale() >= 0) {
                // A negative initial scale leaves the WebView's default scale untouched.
                web.getWebView().setInitialScale(webAttr.getInitialScale());
            }

            // 쿠키관련
            if (webAttr.isAllowCookie()) {
                // Cookie and mixed-content settings apply only on Lollipop and later, where these
                // APIs exist; older versions skip them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    cookieManager.setAcceptThirdPartyCookies(web.getWebView(), true);
                }
            }
        }

        // Title order: attribute title, then menu title, then the project name, or an empty string
        // when there is no server config.
        if (webAttr != null && AppDataUtility.isNotNull(webAttr.getTitle())) {
            setTitleBar(webAttr.getTitle(), isBackbtn);
        } else {
            // TitleBar Set(MenuTitle 우선적용)
            if (AppDataUtility.isNotNull(menuTitle)) {
                setTitleBar(menuTitle, isBackbtn);
            } else {
                setTitleBar((getFsp().getServerConfig() == null)? "" : getFsp().getServerConfig().getProjectName(), isBackbtn);
            }
        }

        if (AppDataUtility.isNotNull(menuUrl)) {
            // The URL is first made absolute by the server config, then may be adjusted per menu
            // ID and attributes by the app config before loading with history clearing requested.
            menuUrl = getFsp().getServerConfig().getUrl(menuUrl);
            loadUrl(AppConfig.getSharedInstance().getMyAppConfig().getMenuUrl(menuID, menuUrl, attrs), true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are forwarded to the current page only, with the intent returned by
        // getIntent.
        fireOnStatusChagned(UIStatusChangedListener.RESUME, getIntent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        fireOnStatusChagned(UIStatusChangedListener.PAUSE, getIntent());
    }

    @Override
    protected void pressBack() {

        // Order is page history first, then the back override or close for the only page, then
        // popping a child; a current page must exist, since it is used without a null check.
        FSPWebView fspWebView = getCurrentWebView();

        WebView web = fspWebView.getWebView();
        if (web != null && web.canGoBack()) {
            web.goBack();
        } else {
            if(getWebViewListCount() <= 1) {
                // 메뉴일때는 close 처리
                if (backFunctionName != null && !backFunctionName.equals("")) {
                    loadJavascript(backFunctionName + "();");
                } else {
                    remove();
                }
            } else {
                removeWebView();
            }
        }
    }

    protected void loadUrl(String url) {
        loadUrl(url, true);
    }

    protected void loadUrl(String url, boolean clearCache) {
        FSPWebView fspWebView = getCurrentWebView();
        WebView web = fspWebView.getWebView();
        // The flag is not applied here; it is set on the page's client before the load starts.
        if (clearCache) {
            fspWebView.getFSPWebViewClient().setClearHistory(true);
        }
        web.loadUrl(url);
        web.invalidate();
    }

    @Override
    public void loadJavascript(String javascript) {
        // Scripts always run in the top page; pages below it do not receive them.
        FSPWebView fspWebView = getCurrentWebView();
        fspWebView.loadJavascript(javascript);
    }

    @Override
    protected void onDestroy() {
        // DESTROY is sent before the pages are removed so the current page still receives it;
        // dropping the layout afterwards makes any later createWebView return null.
        super.onDestroy();
        config = null;

        fireOnStatusChagned(UIStatusChangedListener.DESTORY, getIntent());

        removeAllWebViews();

        webViewLayout = null;
    }

    @Override
    public void setVisibleMenubar(boolean isshow) {
        if (menubarView != null) {
            if (isshow) {
                menubarView.setVisibility(View.VISIBLE);
            } else {
                // Hiding plays the fsp_down animation before the bar is set to GONE; showing has
                // no animation.
                Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.fsp_down);
                menubarView.setAnimation(anim1);
                anim1.start();

                menubarView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isShowMenubar() {
        return menubarView != null && menubarView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setVisibleTitlebar(boolean isshow) {
        if (titlebarView != null) {
            titlebarView.setVisibility(isshow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean isShowTitlebar() {
        return titlebarView != null && titlebarView.getVisibility() == View.VISIBLE;
    }

    @Override
    public int getScreenOrientation() {
        // Reflects the configuration captured in onCreate or the latest onConfigurationChanged.
        return config == null ? Configuration.ORIENTATION_UNDEFINED : config.orientation;
    }

    @Override
    public void setScreenOrientation(int requestedOrientation) {
        // Configuration constants are mapped to ActivityInfo ones; any other value, such as
        // ORIENTATION_UNDEFINED, lets the sensor decide again.
        if (requestedOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (requestedOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void setVisibleBackButton(boolean isVisible) {
        if (titlebarView != null) {
            titlebarView.setVisibleBack(isVisible);
        }
    }

    @Override
    public boolean isVisibleBackButton() {
        if (titlebarView != null) {
            return titlebarView.isVisibleBack();
        }
        return false;
    }

    @Override
    public void setVisibleTitleIcon(boolean isVisible) {
        // none
    }

    @Override
    public boolean isVisibleTitleIcon() {
        // none
        return false;
    }

    @Override
    public void setTitleText(String title) {
        if (titlebarView != null) {
            titlebarView.setTitleText(title);
        }
    }

    @Override
    public String getTitleText() {
        if (titlebarView != null) {
            return titlebarView.getTitleText();
        }
        return "";
    }

    @Override
    public void startActivityForResult(FSPApi api, Intent intent, int requestCode) {
        // The API is registered before launching so onActivityResult can route the result back to
        // it.
        setCurrentApi(api, requestCode);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void setCurrentApi(FSPApi api, int requestCode) {
        currentApiRequestCode = requestCode;
        currentApi = api;
        isApiClear = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On Android O and later, file chooser results go to the current page's chrome client and
        // skip API routing, leaving any registered API untouched.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && requestCode == FSPApi.FSP_API_FILE_WEB) {
            getCurrentWebView().getFSPWebChromeClient().onAfterFileChooser(resultCode, data);

            return;
        }

        // The request code is not compared with currentApiRequestCode: any result reaches a
        // registered API. Example: an API registers code 5; the result arrives, the flag is set
        // true, the callback runs, and the fields are cleared unless the callback registered
        // again.
        isApiClear = true;
        if (currentApiRequestCode != -1 && currentApi != null) {
            currentApi.onActivityResult(requestCode, resultCode, data);
        }

        if (isApiClear) {
            currentApiRequestCode = -1;
            currentApi = null;
        }
        isApiClear = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Kept so getScreenOrientation reflects the latest configuration.
        config = newConfig;
    }

    @Override
    public void overrideBack(String backFunctionName) {
        // Null or an empty string turns the override off, so back closes the page again.
        this.backFunctionName = backFunctionName;
    }

    @Override
    public void remove() {
        // When the activity count reported by getFsp is 1, the user must confirm before the page
        // is removed and the app force-closed; otherwise the page is popped and the activity
        // finishes.
        if (getFsp().getActivityCount() == 1) {
            DialogHelper.confirm2(this, getLogger().getMessage("FMSVC00013"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    removeWebView();
                    FSPConfig.getInstance().forceClose();
                }
            });
        } else {
            removeWebView();
            finish();
        }
    }

    @Override
    public void linkPage(String url, String attrs) {
        // Loads into the current page; unlike displayMenu it does not reset the bars, change
        // cookie settings or pass the URL through the server config, and it clears history only
        // when the attributes ask for clearCache.
        FSPWebView web = getCurrentWebView();
        WebSettings settings = web.getWebView().getSettings();

        Logger logger = getLogger();
        boolean isBackbtn = true;
        WebAttributes webAttr = null;
        if (AppDataUtility.isNotNull(attrs)) {
            logger.write("FMSVC00027", attrs);
            webAttr = WebViewUtility.parseAttributes(attrs);
            web.setWebAttributes(webAttr);

            if (AppDataUtility.isNotNull(webAttr.getMenubar())) {
                setVisibleMenubar(webAttr.isMenubar());
            }
            if (AppDataUtility.isNotNull(webAttr.getTitlebar())) {
                setVisibleTitlebar(webAttr.isTitlebar());
            }
            if (AppDataUtility.isNotNull(webAttr.getBack())) {
                isBackbtn = webAttr.isBack();
            }

            WebViewUtility.setWebSettings(settings, webAttr);

            if (webAttr.getInitialScale() >= 0) {
                web.getWebView().setInitialScale(webAttr.getInitialScale());
            }
        }

        // The attribute title is also stored on the page, so onReceivedTitle will not overwrite it
        // later.
        if (webAttr != null && AppDataUtility.isNotNull(webAttr.getTitle())) {
            setTitleBar(webAttr.getTitle(), isBackbtn);
            web.setTitle(webAttr.getTitle());
        }

        loadUrl(url, webAttr != null && webAttr.isClearCache());
    }

    @Override
    public void openPopup(String url, boolean mainStyle, String attrs, boolean animation) {
        // A main-style page is not a child view; because the new page is last, linkPage loads into
        // it. Main style slides in from the right, other pages rise from below.
        createWebView(!mainStyle);
        linkPage(url, attrs);
        if (animation) {
            Animation anim1 = AnimationUtils.loadAnimation(this, (mainStyle) ? R.anim.fsp_rightin : R.anim.fsp_up);
            getCurrentWebView().startAnimation(anim1);
        }
    }

    @Override
    public void closePage(boolean mainStyle, boolean animation, final String callscript) {
        // Animated closing hides the captured page and animates it out; the removal and callscript
        // run 500 ms later, while the other branch pops and runs the script at once.
        if (animation) {
            Animation anim1 = AnimationUtils.loadAnimation(this, (mainStyle) ? R.anim.fsp_rightout : R.anim.fsp_down);

            final FSPWebView wv = getCurrentWebView();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The page is removed by identity, not by popping, so a page pushed during the
                    // delay survives, and a page already removed elsewhere is not destroyed twice.
                    if (mWebViewLists.remove(wv)) {
                        webViewLayout.removeView(wv);
                        wv.destoryWeb();
                    }
                    if (AppDataUtility.isNotNull(callscript)) {
                        loadJavascript(callscript);
                    }
                }
            }, 500);

            wv.setVisibility(View.INVISIBLE);
            wv.startAnimation(anim1);
        } else {
            // The callback script runs in whichever page is on top after the pop.
            removeWebView();
            if (AppDataUtility.isNotNull(callscript)) {
                loadJavascript(callscript);
            }
        }
    }

    /**
     * Empty in this class; web content calls reach nothing unless a subclass overrides this.
     */
    @Override
    public void callWebMainMethod(JSONObject jsonObject) {}

    public void requestNotificationPermission(Activity activity) {
        // Runs only when the app uses push and on API 33 or later, where POST_NOTIFICATIONS exists
        // as a runtime permission.
        if (AppConfig.getSharedInstance().isAppUsePush()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                String[] permission = {
                        "android.permission.POST_NOTIFICATIONS"
                };
                // The request goes ahead only when no rationale should be shown; both listener
                // callbacks are empty, so the outcome is not acted on here.
                if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission[0])){
                    TedPermission.with(activity)
                            .setPermissionListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {
                                }

                                @Override
                                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                }
                            })
                            .setDeniedMessage(activity.getString(R.string.fsp_file_permission))
                            .setPermissions(permission)
                            .check();
                }
            }
        }
    }
}
