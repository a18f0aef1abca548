package com.sz.fspmobile.api;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.spec.FSPResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 현재의 위치 정보를 가져오는 Class 입니다. 
 * 해당 위치에 통신사의 Cell Id 와 Lac를 사용합니다.
 * </pre>
 */
public class CellLocationApi extends BaseFSPApi {

	// 	입력 파라미터는 따로 없습니다.

	// 	getLocation()
	// 	설명
	// 	단말의 현재 위치를 Cellid와 lac로 리턴합니다. 
	// 	Cellid : 기지국 id
	// 	Lac : 위치영역 id
	//	 위치 정보가 없으면 두 값은 -1 입니다.


	@Override
	public FSPResult execute(String method, JSONArray args, String callbackName) {
		FSPResult result = null;
		try{
			if( method.equals("getLocation")) {
				result = getLocation();
			} else {
			   result = new FSPResult(FSPResult.ErrorCode.INVALID_METHOD);
			}
		}catch (Exception e){
			logger.writeException("CellLocationApi", e);
			result = new FSPResult(FSPResult.ErrorCode.ERROR, e.getMessage());
		}

		return result;
	}

	/**
	 * 단말의 현재 위치를 Cellid와 lac로 리턴
	 * @return
	 */

	protected FSPResult getLocation() throws Exception {

		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// Only a GSM cell location is used; other cell location types are treated as unavailable.
		CellLocation cellLocation = tm.getCellLocation();
		GsmCellLocation loc = (cellLocation instanceof GsmCellLocation) ? (GsmCellLocation) cellLocation : null;

		JSONObject json = new JSONObject();

		int cellId = -1;
		int lac = -1;
		// Both values stay -1 when no cell location is available.
		if (loc != null) {
			cellId = loc.getCid();
			lac = loc.getLac();
		}

		try {
			json.put("cellId", cellId);
			json.put("lac", lac);
		}
		catch (JSONException e) {
			// The keys and int values are fixed, so this exception is ignored.
			;
		}

		FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, json);
		result.setJsonObject(true);
		return result;

	}
	

}
