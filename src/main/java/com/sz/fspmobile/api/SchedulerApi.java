/*
 * Exposes calendar query and save to the FSP bridge, first asking at run time for read and write
 * calendar permission before touching SchedulerAccessor. execute returns NO_RESULT at once with
 * the callback kept open. The real result is delivered later from the permission listener through
 * sendAsyncResult under callbackName. Query results wrap a code/data JSON object; save results
 * carry the returned id as text.
 */
package com.sz.fspmobile.api;

import android.Manifest;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.sz.fspmobile.R;
import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.spec.FSPResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchedulerApi extends BaseFSPApi {

    /**
     * Codes placed in the query result's code field, separate from FSPResult's own error code.
     */
    public static final int OK = 0;
    public static final int NO_RESULT = 1;
    public static final int NOT_SUPPORTED_ERROR = 2;

    private static final String JSON_CODE_NM = "code";
    private static final String JSON_DATA_NM = "data";


    private SchedulerAccessor accessor = null;

    @Override
    public FSPResult execute(String method, JSONArray args, final String callbackName) {

        // Created on the first call and reused afterwards, bound to the activity current at that
        // time.
        if( this.accessor == null){
            this.accessor = new SchedulerAccessor(getActivity());
        }
		
		final String methodName = method;
		final JSONArray arguments = args; 
		
		PermissionListener permissionlistener = new PermissionListener() {
			@Override
		    public void onPermissionGranted() {
		    	FSPResult result;
		        try {
		            // Only query and save are dispatched; query expects columns at index 0 and
		            // rules at index 1, save the event object at index 0. Any exception becomes an
		            // ERROR result carrying its message.
		            if(methodName.equals("query")){
		                result = query(arguments.getJSONArray(0), arguments.getJSONObject(1));
		            }else if(methodName.equals("save")){
		                result = save(arguments.getJSONObject(0));
		            }else{
		                result = new FSPResult(FSPResult.ErrorCode.INVALID_METHOD);
		            } 
		        } catch (Exception e) {
		        	logger.writeException("SchedulerApi#execute", e);
		            result = new FSPResult(FSPResult.ErrorCode.ERROR, e.getMessage());
		        }
		        
		        sendAsyncResult(callbackName, result);
		    }

		    @Override
		    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
		    	FSPResult result;
		    	// Denial produces an ERROR result on the same callback.
		    	result = new FSPResult(FSPResult.ErrorCode.ERROR,"Permission Denial");
		        sendAsyncResult(callbackName, result);
		    }

		};
		TedPermission.with(getActivity())
		.setPermissionListener(permissionlistener)
		.setDeniedMessage(activity.getString(R.string.fsp_scheduler_permission))
		.setPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
		.check();
	
		// Returned before the permission check finishes; keepCallback leaves the callback open for
		// the asynchronous result.
		FSPResult result = new FSPResult(FSPResult.ErrorCode.NO_RESULT);
        result.setKeepCallback(true);
        return result;
    }

    /**
     * 스케쥴 데이터를 조회하여 결과를 반환한다.
     * @param inColumns 조회할 칼럼 목록
     * @param inRules 조건 정보
     * @return FSPResult
     * @throws Exception
     */
    public FSPResult query( JSONArray inColumns, JSONObject inRules) throws Exception {
        FSPResult result;

        JSONArray array = this.accessor.query(inColumns, inRules);

        JSONObject jsonObject = new JSONObject();

        // A null array gives code NO_RESULT with no data; otherwise code OK and the rows under
        // data.
        if(array == null){
            jsonObject.put(JSON_CODE_NM, NO_RESULT );
            result = new FSPResult(FSPResult.ErrorCode.OK, jsonObject);;
        }else{
            jsonObject.put(JSON_CODE_NM, OK );
            jsonObject.put(JSON_DATA_NM, array);
            result = new FSPResult(FSPResult.ErrorCode.OK, jsonObject);;
        }

        return result;

    }

    public FSPResult save( JSONObject json) throws Exception{

        FSPResult result;

        long id = this.accessor.save(json);

        // Only -1 counts as failure; for an update the value is a row count, so an update matching
        // 0 rows still returns OK.
        if( id == -1 ){
            result = new FSPResult(FSPResult.ErrorCode.ERROR);
        }else{
            result = new FSPResult(FSPResult.ErrorCode.OK, String.valueOf( id));
        }

        return result;
    }
}
