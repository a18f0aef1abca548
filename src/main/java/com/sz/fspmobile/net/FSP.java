/*
 * Builds a batch of data commands and sends it to the server with an action name, reporting
 * results to an FSPNetworkService. Each add call appends one command object to a JSONArray.
 * callService puts that array under "fsp_ds_cmd" and fills in the action and command names, and
 * execute then starts an FSPNetworkThread. Replies come back through a Handler, whose
 * DefaultHandler hides the progress dialog and passes successful results to onHandleResults. The
 * command array persists across calls until clear is called, so a later call resends earlier
 * commands unless the batch is cleared.
 */
package com.sz.fspmobile.net;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import com.sz.fspmobile.R;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.DialogHelper;
import com.sz.fspmobile.util.NetUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FSP {
	
	/**
	 * Pending command list; callService sends this same array object.
	 */
	private JSONArray json = null;
	private FSPNetworkService context = null;
	protected Dialog progressDialog;
	
	private FSPNetworkThread networkThread;
	private int requestId;
	private Handler handler;

	/**
	 * The message what-values that DefaultHandler dispatches on.
	 */
	static final int SUCCESS = 0;
	static final int FAIL = 1;
	static final int CANCEL = 2;
	
	
	public FSP(FSPNetworkService context) {
		json = new JSONArray();
		this.context = context;
	}
	
	protected void showProgress() {
		// Reuses the existing dialog when the last one was not cleared by hideProgress.
		if (progressDialog == null)
			progressDialog = DialogHelper.getWaitingDialog(context.getServiceContext());
		
		progressDialog.show();
	}
	
	protected void hideProgress() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				// Cleared after dismissing, so the next showProgress builds a fresh dialog. If
				// dismiss throws, the old reference stays.
				progressDialog = null;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public void clear() {
		// An empty array is kept as it is; a non-empty one is replaced rather than emptied.
		if (json.length() != 0)
			json = new JSONArray();
	}
	
	public void init() {

	}
	
	/**
	 * FSP 서비스 호출을 추가한다.
	 * 
	 * @param txType
	 * @param sqlName
	 * @param keySqlName
	 * @param keyIncrement
	 * @param callbackSql
	 * @param insertSql
	 * @param updateSql
	 * @param deleteSql
	 * @param saveFlagColumn
	 * @param keyZeroLen
	 * @param execType 실행 유형 (null이면 "B")
	 * @param otherOptions
	 */
	public void add(String txType, String sqlName, String keySqlName, int keyIncrement, String callbackSql, String insertSql, String updateSql, String deleteSql, String saveFlagColumn, int keyZeroLen, String execType, JSONObject otherOptions) {
		
		// Defaults are USE_INPUT "N" and USE_ORDER "Y". The status fields EXEC, FAIL, FAIL_MSG and
		// MSG start empty, and EXEC_CNT starts as the text "0".
		JSONObject data = new JSONObject();
		try {
			data.put("TYPE", txType);
			data.put("SQL_ID", sqlName);
			data.put("KEY_SQL_ID", keySqlName);
			data.put("KEY_INCREMENT", keyIncrement);
			data.put("CALLBACK_SQL_ID", callbackSql);
			data.put("INSERT_SQL_ID", insertSql);
			data.put("UPDATE_SQL_ID", updateSql);
			data.put("DELETE_SQL_ID", deleteSql);
			data.put("SAVE_FLAG_COLUMN", saveFlagColumn == null ? "" : saveFlagColumn);
			data.put("KEY_ZERO_LEN", keyZeroLen);
			// For example, a null execType gives EXEC_TYPE "B", while "A" is sent unchanged.
			data.put("EXEC_TYPE", AppDataUtility.isNull(execType) ? "B" : execType);
			data.put("USE_INPUT", "N");
			data.put("USE_ORDER", "Y");
			
			data.put("EXEC", "");
			data.put("FAIL", "");
			data.put("FAIL_MSG", "");
			data.put("EXEC_CNT", "0");
			data.put("MSG", "");

			if (otherOptions != null) {
				// Only the presence of these keys matters, not their values.
				if (otherOptions.has("isUseInput")) {
					data.put("USE_INPUT", "Y");
				}

				if (otherOptions.has("isNotUseOrder")) {
					data.put("USE_ORDER", "N");
				}
			}
			
			json.put(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void addSearch(String sqlName) {
		this.addSearch(sqlName, false, false, null);
	}
	
	public void addSearch(String sqlName, boolean isUseInput, boolean isNotUseOrder, String rtnDsId) {

		JSONObject otherOptions = new JSONObject();

		try {
			// Keys are put only when the flag is true, because add checks presence alone and a
			// stored false would still switch the option on.
			if (isUseInput) {
				otherOptions.put("isUseInput", isUseInput);
			}
			if (isNotUseOrder) {
				otherOptions.put("isNotUseOrder", isNotUseOrder);
			}
		} catch (JSONException e) {
		}

		// Creates a TYPE "N" command. rtnDsId goes into the SAVE_FLAG_COLUMN slot, where null
		// becomes "".
		this.add("N", sqlName, "", 0, "", "", "", "", rtnDsId, 0, null, otherOptions);
	}
	
	// PAGE 검색
	public void addPageSearch(String sqlName, int pageNo, int pageSize, boolean isAllRead) {
		this.addPageSearch(sqlName, pageNo, pageSize, isAllRead, false, false, null);
	}
	
	public void addPageSearch(String sqlName, int pageNo, int pageSize, boolean isAllRead, boolean isUseInput, boolean isNotUseOrder, String rtnDsId) {
		this.addSearch(sqlName, isUseInput, isNotUseOrder, rtnDsId);
		
		try {
			// Depends on addSearch having just appended, so the last element is the row that gets
			// the paging fields.
			JSONObject row = json.getJSONObject(json.length() - 1);

			// READ_ALL is added only when true; otherwise the key is absent.
			if (isAllRead)
				row.put("READ_ALL", "Y");

			row.put("PAGE_NO", pageNo);
			row.put("PAGE_SIZE", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 1건 조회
	public void addSingle(String sqlName) {
		this.addSingle(sqlName, null, 0, null, null);
	}
	
	public void addSingle(String sqlName, String keySqlName, int keyIncrement, String callbackSql, String execType) {
		this.add("N", sqlName, keySqlName, keyIncrement, callbackSql, "", "", "", "", 0, execType, null);
	}
	
	// Multi Row 조회
	public void addMulti(String sqlName) {
		this.addMulti(sqlName, null, 0, null, 0, null);
	}
	
	public void addMulti(String sqlName, String keySqlName, int keyIncrement, String callbackSql, int keyZeroLen, String execType) {
		// Multi-row commands use TYPE "M". Saves use "S" with an empty SQL_ID.
		this.add("M", sqlName, keySqlName, keyIncrement, callbackSql, "", "", "", "", keyZeroLen, execType, null);
	}
	
	// 다건 수정(저장)
	public void addSave(String insertSql, String updateSql, String deleteSql, String saveFlagColumn) {
		this.addSave(insertSql, updateSql, deleteSql, saveFlagColumn, null, 0, null, 0, null);
	}
	
	public void addSave(String insertSql, String updateSql, String deleteSql, String saveFlagColumn, String keySqlName, int keyIncrement, String callbackSql, int keyZeroLen, String execType) {
		this.add("S", "", keySqlName, keyIncrement, callbackSql, insertSql, updateSql, deleteSql, saveFlagColumn, keyZeroLen, execType, null);
	}
	
	// 서비스 호출
	public void callService(String actionName, String cmd, JSONObject requestData, int requestId, boolean showProgress, String url) {
		try {
			if (requestData == null) {
				requestData = new JSONObject();
			}
			
			// An empty batch sends no "fsp_ds_cmd" key at all.
			if (json.length() > 0)
				requestData.put("fsp_ds_cmd", json);
			
			
			if (AppDataUtility.isNull(actionName)) {
				actionName = context.getServiceContext().getString(R.string.fsp_defaultAction);
			}
			
			if (AppDataUtility.isNull(cmd))
				cmd = "execute";
			
			// File requests nest the action and command names inside a "params" object, which is
			// created if absent. Other requests carry them at the top level.
			if (requestData.has("isFile") && requestData.getString("isFile").equals("Y")) {
				JSONObject params;
				if (requestData.has("params")) {
					params = requestData.getJSONObject("params");
				} else {
					params = new JSONObject();
				}
				
				params.put("fsp_action", actionName);
				params.put("fsp_cmd", cmd);
				
				requestData.put("params", params);
			} else {
				requestData.put("fsp_action", actionName);
				requestData.put("fsp_cmd", cmd);
			}
		} catch (JSONException e) {
			// A JSON error here is only printed; the request is still sent with whatever was
			// built.
			e.printStackTrace();
		}
		
		execute(url, requestData, requestId, showProgress);
		
	}
	
	public void callService(String actionName, String cmd, Map<String, Object> data, int requestId, boolean showProgress, String url) {
		JSONObject requestData = null;
		
		// A null map gives a null body, which the JSONObject overload then replaces with an empty
		// object.
		if (data != null)
			requestData = new JSONObject(data);
		
		callService(actionName, cmd, requestData,  requestId, showProgress, url);
	}
	
	/**
	 * These overloads pass a null URL on to FSPNetworkThread.
	 */
	public void callService(String actionName, String cmd, Map<String, Object> data, int requestId, boolean showProgress) {
		callService(actionName, cmd, data,  requestId, showProgress, null);
	}

	public void callService(String actionName, String cmd, JSONObject data, int requestId, boolean showProgress) {
		callService(actionName, cmd, data,  requestId, showProgress, null);
	}
	
	
	/**
	 * 서버 요청
	 * @param jsonObject 전송할 Data
	 */
	public void execute(String url, JSONObject jsonObject, int requestId, boolean useProgress) {
		// Without a connection the call returns after an alert, so onHandleResults is never called
		// for this request.
		if (NetUtils.isConnected(context.getServiceContext()) == false) {
			DialogHelper.alert(context.getServiceContext(), "전송할 수 없습니다. 네트워크(WIFI, 3G) 상태를 확인바랍니다.");
			return;
		}
		
		this.requestId = requestId;
		
		// Created on the first execute and reused. Handler() binds to the calling thread's Looper,
		// so the first execute must run on a thread that has one, such as the UI thread.
		if (handler == null)
			handler = new DefaultHandler();
		
		if (useProgress == true)
			showProgress();
		
		networkThread = new FSPNetworkThread(context.getServiceContext(), url, jsonObject, handler, requestId);
		networkThread.start();
	}
	
	class DefaultHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			// Each reply clears the thread reference and hides the dialog before dispatching,
			// whatever its what-value.
			networkThread = null;
			hideProgress();
			
			try {
				if (message.what == SUCCESS) {
					// Passes arg1 as the request id and obj as the result JSON.
					context.onHandleResults(message.arg1, (JSONObject) message.obj);
					
				} else if (message.what == FAIL) {
					DialogHelper.toastError(context.getServiceContext(), "연결할 수 없습니다.");
				} else if (message.what == CANCEL) { //취소
				}
			
			} catch (Exception e) {
				// Exceptions thrown by onHandleResults or the toast are caught and printed here,
				// not propagated.
				e.printStackTrace();
			}
			
		}
	}

	
	
}
