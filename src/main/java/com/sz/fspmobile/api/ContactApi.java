/*
 * Exposes contact query, lookup by id and save to the web layer through a ContactAccessor. execute
 * creates the accessor on first use, then asks for read and write contact permissions. The
 * requested operation runs only inside the grant callback, and its outcome goes back through
 * sendAsyncResult under callbackName. execute itself returns NO_RESULT with the callback kept
 * open, so the caller waits for that later result. Lookups wrap their data in a {code, data}
 * object whose code is one of OK, NO_RESULT or NOT_SUPPORTED_ERROR.
 */
package com.sz.fspmobile.api;

import android.Manifest;
import android.os.Build;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.sz.fspmobile.R;
import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.spec.FSPResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactApi extends BaseFSPApi{
    
    /**
     * Values for the "code" field inside the result payload, separate from FSPResult.ErrorCode.
     */
    public static final int OK = 0;
    public static final int NO_RESULT = 1;
    public static final int NOT_SUPPORTED_ERROR = 2;
    
    private static final String JSON_CODE_NM  = "code";
    private static final String JSON_DATA_NM  = "data";
    
    /**
     * Created lazily by execute and then kept for later calls on this instance.
     */
    private ContactAccessor contact = null;

    public ContactApi() {
    }
    
    public FSPResult execute(final String method, final JSONArray args, final String callbackName) {
        FSPResult result;

        if (contact == null) {
            // Devices below Eclair get an immediate ERROR whose payload has code
            // NOT_SUPPORTED_ERROR; no permission request is made and contact stays null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
                JSONObject jsonObject = new JSONObject();
                
                try {
                    jsonObject.put(JSON_CODE_NM, NOT_SUPPORTED_ERROR);
                    jsonObject.put(JSON_DATA_NM, "not supported in Android 1.X devices.");
                }catch (JSONException e) {}
                result = new FSPResult(FSPResult.ErrorCode.ERROR, jsonObject);
                return result;
            }
            else {
                contact = new ContactAccessorSdk5(getActivity(), webView);
            }
        }
        
        try{
            TedPermission.with(getActivity())
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            FSPResult  result;
                            try {
                                // Only query, getContactById and save are dispatched; any other
                                // method name yields INVALID_METHOD through the callback.
                                if(method.equals("query")){
                                    result = query(args.getJSONArray(0), args.getJSONObject(1));
                                }
                                else if(method.equals("getContactById")){
                                    result = getContactById(args.getString(0));
                                }
                                else if(method.equals("save")){
                                    result = save(args.getJSONObject(0));
                                }
                                else{
                                    result = new FSPResult(FSPResult.ErrorCode.INVALID_METHOD);
                                }
                            }catch(Exception  e ){
                               logger.writeException("ContactApi", e);
                               result = new FSPResult(FSPResult.ErrorCode.ERROR, e.getMessage());
                            }
                            sendAsyncResult(callbackName, result);
                        }

                        @Override
                        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                            FSPResult  result;
                            // If either permission is refused, no operation runs and the callback
                            // receives ERROR with "Permission Denial".
                            result = new FSPResult(FSPResult.ErrorCode.ERROR, "Permission Denial");
                            sendAsyncResult(callbackName, result);
                        }
                        
                    })
                    .setDeniedMessage(activity.getString(R.string.fsp_contact_permission))
                    .setPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS)
                    .check();
        }catch(Exception  e ){
            logger.writeException("ContactApi", e);
            return new FSPResult(FSPResult.ErrorCode.ERROR, e.getMessage());
        }
        // Placeholder reply; keepCallback tells the caller the real result arrives later through
        // sendAsyncResult.
        result = new FSPResult(FSPResult.ErrorCode.NO_RESULT);
        result.setKeepCallback(true);
        
        return result;
    }
    
    public FSPResult query(JSONArray cols, JSONObject options)throws Exception {
        FSPResult  result;
        JSONArray arry = contact.query(cols, options);
        JSONObject returnObj = new JSONObject();
        
        // A null array from the accessor is still OK at the FSPResult level, with payload
        // {"code":1} and no data key; otherwise the payload is {"code":0,"data":[...]}.
        if (arry == null) {
            returnObj.put(JSON_CODE_NM, NO_RESULT);
            result = new FSPResult(FSPResult.ErrorCode.OK, returnObj);
        }
        else {
            returnObj.put(JSON_CODE_NM, OK);
            returnObj.put(JSON_DATA_NM, arry);
            result = new FSPResult(FSPResult.ErrorCode.OK, returnObj);
        }

        return result;
    }
    
    public FSPResult getContactById(String id)throws Exception {
        FSPResult  result;
        JSONObject obj = contact.getContractById(id);
        JSONObject returnObj = new JSONObject();
        
        // Same shape as query: {"code":1} when no contact matches the id, and
        // {"code":0,"data":{...}} when one does.
        if (obj == null) {
            returnObj.put(JSON_CODE_NM, NO_RESULT);
            result = new FSPResult(FSPResult.ErrorCode.OK, returnObj);
        }
        else {
            returnObj.put(JSON_CODE_NM, OK);
            returnObj.put(JSON_DATA_NM, obj);
            result = new FSPResult(FSPResult.ErrorCode.OK, returnObj);
        }
        
        return result;
    }

    public FSPResult save(JSONObject contact_map)throws Exception {
        FSPResult  result;
        String contact_id = contact.save(contact_map);
        
        // No payload on failure; on success the payload is the id string returned by the accessor.
        if (contact_id == null) {
            result = new FSPResult(FSPResult.ErrorCode.ERROR);
        }
        else {
            result = new FSPResult(FSPResult.ErrorCode.OK, contact_id);
        }
        return result;
    }

    
}
