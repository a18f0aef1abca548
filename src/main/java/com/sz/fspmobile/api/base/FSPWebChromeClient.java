/*
 * Handles browser-chrome events for an in-app WebView: JavaScript alert, confirm and prompt
 * dialogs, load progress, titles, popup windows, full-screen custom views and file picking. A
 * prompt whose default value starts with "fsp:" is treated as a native call. It is checked against
 * the page's origin, read as a JSON array and passed to the ApiManager, and the string that
 * returns becomes the prompt's result. Window, title and custom-view events go to the
 * FSPChromeClient and FSPWebView that the host sets, and are dropped or left to defaults when
 * those are null. File picking spans two calls: onShowFileChooser stores the page's callback and
 * starts a picker, and onAfterFileChooser answers the callback and clears it.
 */
package com.sz.fspmobile.api.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.sz.fspmobile.R;
import com.sz.fspmobile.api.spec.FSPApi;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.net.FSPHostnameVerifier;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.DialogHelper;
import com.sz.fspmobile.view.FSPWebView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FSPWebChromeClient extends WebChromeClient
{
    /**
     * Holds the pending file-chooser callback. onShowFileChooser sets it, and onAfterFileChooser
     * or a permission denial answers and clears it.
     */
    private ValueCallback mFilePathCallback;
    private FSPChromeClient fspChromeClient;
    /**
     * Receives progress, title and custom-view events; it is null until setCurrentWebView is
     * called.
     */
    private FSPWebView fspWebView;

    /**
     * Save the api manager
     */
    protected ApiManager apiManager = null;
    
    /**
     * Current activity
     */
    protected Activity context = null;
    
    /**
     * The  logger
     */
    protected final Logger logger = Logger.getLogger();

    /**
     * Constructor
     */
    public FSPWebChromeClient(Activity ctx)
    {
        // This constructor leaves apiManager null until setApiManager is called, which must happen
        // before a page sends an "fsp:" prompt.
        this.context = ctx;
    }
    
    /**
     * Constructor
     */
    public FSPWebChromeClient(ApiManager apis, Activity ctx)
    {
        this.apiManager = apis;
        this.context = ctx;
    }
    
    public void setCurrentWebView(FSPWebView webView)
    {
        this.fspWebView = webView;
    }

    public void setFSPChromeClient(FSPChromeClient client)
    {
        this.fspChromeClient = client;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID)
    {
        if( logger!=null )
        {
            logger.debugJsMessage(message, lineNumber, sourceID);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
    {
        // Returning true tells the WebView that the dialog is handled. The script stays blocked
        // until the button calls confirm.
        DialogHelper.alert2(context, message, new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                result.confirm();
            }
        });
        
        return true;
    }
    
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
    {
        // The first button confirms and the second cancels, so the script's confirm() gets true or
        // false.
        DialogHelper.confirm2(context, message, new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
                dialog.dismiss();
                result.confirm();
            }
        },new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
                dialog.dismiss();
                result.cancel();
            }
        });
        
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult rtn)
    {
        // check the prompt is native execute command
        if( defaultValue!=null && defaultValue.startsWith("fsp:") )
        {
            // only the app's own pages, local files or a host in fsp_httpsHostNames, may call it
            Uri page = Uri.parse(url);
            // Native calls are allowed only from file: pages or from hosts that
            // FSPHostnameVerifier accepts for this context. Any other page has its prompt
            // cancelled, and it sees null.
            if( !"file".equalsIgnoreCase(page.getScheme()) && !new FSPHostnameVerifier().isVerifyHttpsHostName(context, page.getHost()) )
            {
                rtn.cancel();
                return true;
            }

            // execute the native API call
            try
            {
                // Example: fsp:["Device","info","{}","cb1",true] gives api "Device", method
                // "info", args "{}", callback id "cb1" and async true.
                JSONArray array = new JSONArray(defaultValue.substring(4));
                String apiName = array.getString(0);
                String methodName = array.getString(1);
                String jsonArgs = array.getString(2);
                String callbackId = array.getString(3);
                // If the fifth element is absent or not a boolean, isAsync stays false and the
                // call runs synchronously.
                boolean isAsync = false;

                try
                {
                    isAsync = array.getBoolean(4);
                }
                catch (JSONException ignore)
                {
                }

                // The string that ApiManager.execute returns is what the page's prompt() call
                // receives.
                rtn.confirm(apiManager.execute(apiName, methodName, jsonArgs, callbackId, isAsync));
            }
            catch (JSONException e)
            {
                // Malformed JSON or fewer than four elements land here, and the prompt is
                // cancelled.
                if( logger!=null )
                {
                    logger.writeException(getClass().getName()+"#onJsPrompt", e);
                }
                rtn.cancel();
            }
        }
        else
        {
            // Dialog views use the WebView's context, while the icon comes from the activity's
            // resources.
            AlertDialog.Builder ad = new AlertDialog.Builder(view.getContext());
            
            Drawable icon = context.getResources().getDrawable(R.drawable.fsp_icon);
            if( icon!=null )
            {
                ad.setIcon(icon);
            }
            
            ad.setMessage(message);
            final EditText edt = new EditText(view.getContext());
            if( defaultValue!=null )
            {
                edt.setText(defaultValue);
            }
            ad.setView(edt);
            
            // The dialog cannot be dismissed otherwise, so the prompt always ends through OK or
            // Cancel and the script is never left waiting.
            ad.setCancelable(false);
            ad.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    String inputText = edt.getText().toString();
                    // OK returns the edited text, which may be an empty string.
                    rtn.confirm(inputText);
                }
            });
            ad.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) 
                {
                     rtn.cancel();
                }
            });
            ad.create();
            ad.show();
        }
        
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        super.onProgressChanged(view, newProgress);
        
        // The 0 to 100 load progress is passed to the current FSPWebView only when one is set.
        if( fspWebView != null )
        {
            fspWebView.setProgress(newProgress);
        }
    }
    
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
    {
        // Without a host handler, returning false makes the WebView refuse the new window.
        if( fspChromeClient == null )
        {
            return false;
        }

        FSPWebView newWebView = fspChromeClient.createWindow();
        // The new view goes back through the transport in resultMsg. sendToTarget must follow
        // setWebView, or the page's window.open gets no window.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView.getWebView());
        resultMsg.sendToTarget();

        return true;
    }

    @Override
    public void onCloseWindow(WebView window)
    {
        if( fspChromeClient != null )
        {
            fspChromeClient.onCloseWindow(window);
        }
        super.onCloseWindow(window);
    }

    @Override
    public View getVideoLoadingProgressView()
    {
        return super.getVideoLoadingProgressView();
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback)
    {
        if( fspWebView != null )
        {
            fspWebView.onShowCustomView(view, callback);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
    {
        // The requested orientation is ignored, and both overloads take the same path.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView()
    {
        super.onHideCustomView();
        if( fspWebView != null )
        {
            fspWebView.onHideCustomView();
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title)
    {
        super.onReceivedTitle(view, title);
        // A registered FSPChromeClient takes the title in place of the web view.
        if( fspChromeClient != null )
        {
            fspChromeClient.onReceivedTitle(title);
        }
        else
        {
            if( fspWebView != null )
            {
                fspWebView.setTitle(title);
            }
        }
    }

    public void setApiManager(ApiManager apiManager)
    {
        this.apiManager = apiManager;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
    {
        // A chooser that is still waiting gets null first, because the new request replaces it.
        if( mFilePathCallback != null )
        {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }

        mFilePathCallback = filePathCallback;

        final Activity activity = context;
        // TedPermission checks the storage read and write permissions first. The picker starts
        // only once they are granted.
        TedPermission.with(context).setPermissionListener(new PermissionListener()
        {
            @Override
            public void onPermissionGranted()
            {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                if( fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE )
                {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }

                String fileType = "*/*";
                if( fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0 )
                {
                    String tempType = fileChooserParams.getAcceptTypes()[0];
                    fileType = AppDataUtility.isNotNull(tempType) ? tempType : fileType;
                    intent.setType(fileType);
                }
                else
                {
                    intent.setType("*/*");
                }

                // The result comes back to the activity's onActivityResult under FSP_API_FILE_WEB.
                // It has to reach onAfterFileChooser before the page gets its files.
                activity.startActivityForResult(intent, FSPApi.FSP_API_FILE_WEB);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions)
            {
                Toast.makeText(activity, activity.getString(R.string.fsp_file_permissionDenied), Toast.LENGTH_SHORT).show();
                // Null tells the WebView that nothing was chosen, so the page can open the chooser
                // again.
                if( mFilePathCallback != null )
                {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                }
            }
        }).setDeniedMessage(activity.getString(R.string.fsp_file_permission))
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();

        return true;
    }

    public void onAfterFileChooser(int resultCode, Intent data)
    {
        if( resultCode == Activity.RESULT_OK && mFilePathCallback != null )
        {
            // A multiple selection arrives as ClipData. Example: three picked files give a
            // three-element array in pick order.
            if( data.getClipData() != null )
            {
                int count = data.getClipData().getItemCount();
                Uri[] results = new Uri[count];
                for(int n = 0; n < count; ++n)
                    results[n] = data.getClipData().getItemAt(n).getUri();
                mFilePathCallback.onReceiveValue(results);
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            else
                mFilePathCallback.onReceiveValue(new Uri[] {data.getData()});
        }
        else
        {
            // A cancelled or failed result answers a pending callback with null.
            if( mFilePathCallback != null )
            {
                mFilePathCallback.onReceiveValue(null);
            }
        }
        // The callback is cleared in every case, so one result never answers two requests.
        mFilePathCallback = null;
    }

    /**
     * The host implements this to open popup windows, close them and receive page titles.
     */
    public interface FSPChromeClient
    {
        FSPWebView createWindow();
        void onCloseWindow(WebView window);
        void onReceivedTitle(String title);
    }
}
