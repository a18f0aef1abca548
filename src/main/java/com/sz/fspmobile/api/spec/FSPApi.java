/*
 * Contract for a native feature that web page script calls into. The host gives it the activity
 * and WebView, asks isAsync, then calls execute with a method name, JSON arguments and a callback
 * id. execute returns an FSPResult, and async work reports later through the FSPApiAsyncResponse
 * set here. Activity results, permission results and lifecycle changes are also forwarded through
 * this interface.
 */
package com.sz.fspmobile.api.spec;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONArray;

public interface FSPApi extends UIStatusChangedListener {
    /**
     * Key names for the id and text fields of a handler message.
     */
    static final public String       HANDLER_MSG_COL_ID     = "MSG_ID";
    static final public String       HANDLER_MSG_COL_NM     = "MSG";

    /**
     * Request codes for activity results, 43210 to 43221, all distinct so onActivityResult can
     * tell which call finished.
     */
    static final public int          FSP_API_CAMERA_GETPICTURE              = 43210;
    static final public int          FSP_API_CAMERA_GETPICTURE_ALBUM        = 43211;
    static final public int          FSP_API_BARCODE                        = 43212;
    static final public int          FSP_API_GPS_SETTING                    = 43213;
    static final public int          FSP_API_BLUETOOTH_SETTING              = 43214;
    static final public int          FSP_API_CAMERA_CROP_PICTURE            = 43215;
    static final public int          FSP_API_CAMERA_CROP_ALBUM              = 43216;
    static final public int          FSP_API_FILE                           = 43217;
    static final public int          FSP_API_LOCATION                       = 43218;
    static final public int          FSP_API_FILE_WEB                       = 43219;
    static final public int          FSP_API_BIOMETRIC_AUTH                 = 43220;
    static final public int          FSP_API_BIOMETRIC_ENROLL               = 43221;

    /**
     * Permission request codes start at 90001 and do not overlap the activity codes above.
     */
    static final public int          REQUEST_PERMISSION_PHOTO              = 90001;
    static final public int          REQUEST_PERMISSION_CAMERA             = 90002;
    static final public int          REQUEST_PERMISSION_FILE               = 90003;
    static final public int          REQUEST_PERMISSION_LOCATION           = 90004;

    void setContext(Activity ctx);
    void setWebView(WebView view);
    boolean isAsync(String methodName);
    /**
     * callbackId is the id a result is later sent back under, for example through
     * FSPResult.getCallbackString.
     */
    FSPResult execute(String methodName, JSONArray args, String callbackId);
    void setAsyncResponse( final FSPApiAsyncResponse asyncResponse);
    boolean onActivityResult(int requestCode, int resultCode, Intent intent);
    /**
     * Reports whether this api wants the onStatusChanged calls from UIStatusChangedListener.
     */
    boolean isCallOnStatusChanged();
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
