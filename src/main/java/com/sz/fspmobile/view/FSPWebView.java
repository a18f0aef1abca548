/*
 * A layout that inflates a page frame (a progress bar, a title row with close and tab icons, a
 * WebView and a container for full-screen custom views) and wraps the WebView with helpers. The
 * constructor runs init, which binds the inflated widgets, creates an ApiManager when the context
 * is an Activity, applies common WebView settings and installs a download listener. That listener
 * asks for storage permission and queues the file with DownloadManager. A container then attaches
 * the view and chrome clients through the setters, which hand this view, and for the chrome client
 * the ApiManager, back to them. destoryWeb tears the WebView down and sets mWebView to null.
 */
package com.sz.fspmobile.view;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.sz.fspmobile.R;
import com.sz.fspmobile.api.base.ApiManager;
import com.sz.fspmobile.api.base.FSPWebChromeClient;
import com.sz.fspmobile.api.base.FSPWebViewClient;
import com.sz.fspmobile.api.base.WebAttributes;
import com.sz.fspmobile.api.base.WebViewUtility;
import com.sz.fspmobile.log.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 *
 * FSPWebVIew.
 * Web VIew for web view screenView.
 */
public class FSPWebView extends LinearLayout {

    private boolean          init = false;
    /**
     * Read by destoryWeb to decide whether form data and cache are cleared; while null they are
     * kept.
     */
    WebAttributes webAttributes;
    /**
     * Set to null by destoryWeb; loadJavascript and destoryWeb test for that.
     */
    WebView         mWebView     = null;
    ProgressBar     mProgressBar = null;
    View            mTitleLayout = null;
    TextView        mTitleText   = null;
    /**
     * Held so getFSPWebViewClient can return the client typed, without asking the WebView.
     */
    private FSPWebViewClient fspWebViewClient;

    ImageView       mImgClose    = null;
    ImageView       mImgTab      = null;
    /**
     * Callback supplied with the custom view on show; onHideCustomView calls it once the view is
     * removed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FrameLayout customViewContainer = null;
    /**
     * Non-null exactly while a full-screen custom view is shown in customViewContainer.
     */
    private View customView = null;

    /**
     * Recorded by setChildView and returned by isChildView.
     */
    boolean         mChild       = false;

    /**
     * Created by init only for Activity contexts, replaceable through setApiManager, and cleared
     * and set to null by destoryWeb.
     */
    protected ApiManager apiManager = null;


    //---------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------

    public FSPWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers have already run at this point, so the values init assigns are not
        // overwritten.
        init(context);
    }

    public FSPWebView(Context context) {
        this(context, null);
    }


    /**
     * init
     */
    private void init(Context context) {

        init = true;

        // Starts from an empty layout so the inflated frame becomes the only child.
        removeAllViews();

        // --------------------------------------------------------------------------------------------
        // inflate
        // --------------------------------------------------------------------------------------------
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without attaching so the layout parameters come from this parent, then added
        // explicitly on the next line.
        View webContainer = mInflater.inflate(R.layout.fsp_webview, this, false);

        addView(webContainer);

        // progressbar
        mProgressBar = (ProgressBar) webContainer.findViewById(R.id.progressBar);

        // webview setting
        mWebView = (WebView) webContainer.findViewById(R.id.mainWebView);

        // title text
        mTitleText = (TextView) webContainer.findViewById(R.id.txtWebTitle);
        // multiple webview tab
        mImgTab = (ImageView) webContainer.findViewById(R.id.imgTab);
        // close
        mImgClose = (ImageView) webContainer.findViewById(R.id.imgClose);
        // title layout click
        mTitleLayout = webContainer.findViewById(R.id.titleLayout);

        // customview container
        customViewContainer = (FrameLayout) webContainer.findViewById(R.id.customViewContainer);

        // --------------------------------------------------------------------------------------------
        // api
        // --------------------------------------------------------------------------------------------
        if(context instanceof Activity) {
            // The ApiManager is bound to this WebView and activity. With any other context
            // apiManager stays null; onStatusChanged then does nothing and the chrome client
            // receives null.
            apiManager = new ApiManager(mWebView, (Activity)context);
        }
        else
            Logger.getLogger().write("FSPWebView", Log.ERROR, "FSPWebView Context is not activity.");



        // --------------------------------------------------------------------------------------------
        // settings
        // --------------------------------------------------------------------------------------------
        // webview settings
        try {
            // A failure in the settings is logged and swallowed, so construction still completes
            // with default settings.
            WebViewUtility.initWebSettings(mWebView);
        } catch (Throwable ee) {
            Logger.getLogger().writeException("WebView#Settings", ee);

        }

        mWebView.setDownloadListener(
            new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                    // Requests WRITE_EXTERNAL_STORAGE before every download. onPermissionDenied is
                    // empty, so on denial no download is queued.
                    TedPermission.with(context)
                        .setPermissionListener(
                            new PermissionListener() {
                                @Override
                                public void onPermissionGranted() {

                                    Uri fileUri = Uri.parse(url);
                                    String fileName = url;
                                    int index = 0;

                                    if ((index = url.lastIndexOf("/")) != -1)
                                        fileName = url.substring(index + 1);

                                    // A non-empty fsp_fileName query parameter overrides that
                                    // default. For example, .../a.pdf?fsp_fileName=report.pdf
                                    // saves report.pdf. baseName keeps only the part after its
                                    // last '/'.
                                    String dis = baseName(fileUri.getQueryParameter("fsp_fileName"));

                                    if (dis != null && dis.length() > 0)
                                        fileName = dis;

                                    DownloadManager.Request request = new DownloadManager.Request(fileUri);
                                    request.allowScanningByMediaScanner();
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                    request.setDescription(getResources().getString(R.string.fsp_file_down_title) + " " + fileName);

                                    // On API 29 (Q) and later the file goes to the app-specific
                                    // external Downloads folder; earlier versions write to the
                                    // shared public Downloads folder.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
                                    } else {
                                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                                    }

                                    DownloadManager dm = (DownloadManager) getContext()
                                        .getSystemService(Context.DOWNLOAD_SERVICE);

                                    // Queues the download, then shows a long toast with the same
                                    // title text and file name used in the request description.
                                    dm.enqueue(request);

                                    Toast.makeText(getContext(), getResources().getString(R.string.fsp_file_down_title) + " " + fileName, Toast.LENGTH_LONG).show();

                                }

                                @Override
                                public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                                }
                            }
                        )
                        .setDeniedMessage(context.getString(R.string.fsp_file_permission))
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .check();

                }
            }
        );

    }


    /**
     * Examples: "a/b/c.txt" gives "c.txt"; "c.txt" has no '/', so lastIndexOf returns -1 and the
     * whole string is kept; "dir/" gives "". "." and ".." both give "", which makes the caller
     * fall back to the URL-derived name.
     */
    private static String baseName(String name) {
        if (name == null)
            return null;

        String base = name.substring(name.lastIndexOf('/') + 1);

        if (base.equals(".") || base.equals(".."))
            return "";

        return base;
    }

    public WebAttributes getWebAttributes() {
        return webAttributes;
    }

    public void setWebAttributes(WebAttributes webAttributes) {
        this.webAttributes = webAttributes;
    }

    /**
     * getWebView
     * @return
     */
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * getProgressBar
     * @return
     */
    public ProgressBar getProgressBar() { return mProgressBar; }

    /**
     * setProgress
     * @param progress
     */
    public void setProgress(int progress)
    {
        // Silently ignored if the layout has no progress bar.
        if(mProgressBar != null)
            mProgressBar.setProgress(progress);
    }

    public void setProgressVisibility(int visibility)
    {
        if(mProgressBar != null)
            mProgressBar.setVisibility(visibility);

    }

    /**
     * setTitle
     * @param title
     */
    public void setTitle(String title)
    {
        // Null or empty titles are ignored, so the previous title stays on screen.
        if(title == null || title.equals("")) { return; }

        if(mTitleText != null) {
            mTitleText.setText(title);
        }
    }

    /**
     * getTitle
     * @return
     */
    public String getTitle()
    {
        if(mTitleText != null) {
            return mTitleText.getText().toString();
        }
        return "";
    }



    /**
     * setChildView
     * @param childView
     */
    public void setChildView(boolean childView)
    {
        // Passing false changes nothing, so the widgets keep the visibility the layout declares,
        // even if an earlier call made them visible.
        if(childView)
        {
            if(mImgClose != null) {
                mImgClose.setVisibility(View.VISIBLE);
            }

            if(mTitleText != null) {
                mTitleText.setVisibility(View.VISIBLE);
            }

            if(mImgTab != null) {
                mImgTab.setVisibility(View.VISIBLE);
            }

            // Returning true consumes every touch that reaches the title row itself, so it is not
            // passed to a view stacked beneath. Child views such as the close icon still receive
            // their own touches first.
            mTitleLayout.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        mChild = childView;

    }

    /**
     *
     * isChildView
     * @return
     */
    public boolean isChildView()
    {
        return mChild;
    }

    /**
     * setCloseButtonVisible
     *
     * @param visible
     */
    public void setCloseButtonVisible(boolean visible) {
        if(mImgClose != null) {
            mImgClose.setVisibility(visible? View.VISIBLE : View.GONE);
        }
    }

    /**
     * getCloseButton
     * @return
     */
    public View getCloseButton() {
        return mImgClose;
    }

    /**
     * destroy webview
     */
    public void destoryWeb() {

        // A second call returns here, because the first call sets mWebView to null.
        if (mWebView == null) return;

        mWebView.getSettings().setSupportZoom(false);
        mWebView.stopLoading();
        // Loading is stopped and a blank page is drawn before any clearing or destruction.
        mWebView.clearView();           // 빈 화면을 그림

        // 폼데이터 및 캐쉬 삭제
        if(webAttributes != null && webAttributes.isClearCache())
        {
            try {

                // Runs only when webAttributes asks for it; clearCache(true) removes disk cache
                // files as well as in-memory ones.
                mWebView.clearFormData();
                mWebView.clearCache(true);

            } catch(Exception e) {
                e.printStackTrace();
            }
        }


        // onPause를 reflection으로 호출
        try {
            // onPause is looked up by name and invoked by reflection; any failure is printed and
            // teardown continues.
            Method m = mWebView.getClass().getMethod("onPause");
            m.invoke(mWebView);
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        mWebView.freeMemory();              // 자원회수..
        // After destroy the WebView must not be used again, which is why the field is set to null
        // below.
        mWebView.destroy();

        // The ApiManager is cleared and dropped along with the page it served.
        if (apiManager != null) {
            apiManager.clear();
            apiManager = null;
        }

        mWebView = null;

    }

    /**
     * Load Javscript at WebView. error catching [javascript]
     *
     * @param javascript
     */
    public void loadJavascript(String javascript) {

        if(mWebView == null)
            return;

        // Wraps the script so a thrown error is logged to the console instead of breaking the
        // page. For example, "foo()" becomes javascript:try { foo()} catch( e )
        // {console.log('occurs error : ' + e);}.
        StringBuffer buf = new StringBuffer("");

        buf.append("try { ");
        buf.append(javascript);
        buf.append("} catch( e ) {");
        buf.append("console.log('occurs error :");
        buf.append(" ' + e);");
        buf.append("}");

        // A javascript: URL runs the code in the currently loaded page without navigating away
        // from it.
        mWebView.loadUrl("javascript:" + buf.toString());

    }


    /**
     * setApi manger
     * @param apiManager
     */
    public void setApiManager(ApiManager apiManager)
    {
        // Only updates the field; a chrome client attached earlier keeps the ApiManager it was
        // given.
        this.apiManager = apiManager;
    }



    public ApiManager getApiManager() {
        return apiManager;
    }

    /**
     * onShowCustomView
     *
     * @param view
     * @param callback
     */
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
    {
        // While a custom view is already showing, the new request is refused by reporting it
        // hidden at once, and the new view is never added.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        // Swaps the WebView out for the container holding the full-screen content.
        customView = view;
        customViewContainer.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        customViewContainer.addView(view);
        customViewCallback = callback;
    }

    /**
     * onHideCustomView
     */
    public void onHideCustomView()
    {
        // A no-op when nothing is shown, so repeated hide calls are harmless.
        if (customView == null) {
            return;
        }

        mWebView.setVisibility(View.VISIBLE);
        customViewContainer.setVisibility(View.GONE);

        customView.setVisibility(View.GONE);

        customViewContainer.removeView(customView);
        // The callback is notified only after the view is detached, and customView is reset
        // afterwards so a new show is accepted.
        customViewCallback.onCustomViewHidden();

        customView = null;

    }

    /**
     * setFSPWebChromeClient
     *
     * @param webChromeClient
     */
    public void setFSPWebChromeClient(FSPWebChromeClient webChromeClient)
    {
        // Hands over the current apiManager, so setApiManager must be called before this for the
        // client to get a replacement.
        mWebView.setWebChromeClient(webChromeClient);

        webChromeClient.setApiManager(apiManager);
        webChromeClient.setCurrentWebView(this);
    }

    /**
     * getFSPWebChromeClient.
     * get FSPWebChromeClient
     * @return
     */
    public FSPWebChromeClient getFSPWebChromeClient(){
        // Returns null when the WebView's chrome client is of some other type.
        return mWebView.getWebChromeClient() instanceof FSPWebChromeClient ? (FSPWebChromeClient) mWebView.getWebChromeClient() : null;
    }


    /**
     * setFSPWebViewClient
     * set web view client
     * @param webViewClient
     */
    public void setFSPWebViewClient(FSPWebViewClient webViewClient)
    {
        fspWebViewClient = webViewClient;
        mWebView.setWebViewClient(webViewClient);

        // Gives the client a reference back to this view.
        fspWebViewClient.setCurrentWebView(this);
    }

    /**
     * getFSPWebViewClient.
     * get FSPWebViewClient
     * @return
     */
    public FSPWebViewClient getFSPWebViewClient() {
        return this.fspWebViewClient;
    }

    /**
     * Forwards status codes to the ApiManager and does nothing when there is none.
     */
    public void onStatusChanged(int statusCode, Intent intent)
        {
        if (this.apiManager != null)
        {
            Logger.getLogger().debug("#### on status change : " +  statusCode);
            this.apiManager.onStatusChanged(statusCode, intent);
        }
    }
}
