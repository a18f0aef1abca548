/*
 * Sends form-style requests to a server on a worker thread and sends successful JSON results back
 * to a NetworkServiceListener. launchRequestFsp wraps the caller's parameters with a single SQL
 * command descriptor and default fsp_action and fsp_cmd values, then calls launchRequest.
 * launchRequest resolves an empty URL from FSPConfig, sets APPS_ID, and starts a NetworkThread
 * with a shared DefaultHandler. The handler clears the running-thread reference and the progress
 * dialog on every message. The handler calls the listener only for SUCCESS.
 */
package com.sz.pns.base.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sz.fspmobile.R;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkService {
	/**
	 * Result codes compared with Message.what in DefaultHandler; FAIL and CANCEL only reset state.
	 */
	static final int FAIL = 1;
	
	static final int SUCCESS = 0;
	
	static final int CANCEL = 2;

	private NetworkThread networkThread;
	
	protected ProgressDialog progressDialog;
	
	private Context mContext;
	
	private Handler handler;
	
	protected NetworkServiceListener onResult;
	
	private int requestId;
	
	private static final String TAG = NetworkService.class.getSimpleName();

	
	/**
	 * The obj argument is cast to NetworkServiceListener, so a non-listener object throws
	 * ClassCastException here.
	 */
	public NetworkService(Context context, Object obj) {
		mContext = context;
		this.onResult = (NetworkServiceListener)obj;
	}
	public void setListener(NetworkServiceListener listenet){
		this.onResult = listenet;
	}
	
	protected void showProgress() {
		progressDialog = ProgressDialog.show(mContext, "",
				mContext.getString(R.string.fsp_wating), true);
	}
	

	protected void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * With a null or empty url and a non-null map, the URL comes from the file servlet when
	 * paramMap has isFile "Y", and otherwise from the regular servlet; a missing isFile makes
	 * getString throw, which leaves it "". With a null map the url stays empty, so only the error
	 * is logged.
	 */
	public void launchRequest(String url, Map<String, Object> paramMap,	int requestId, boolean isShowProgress) {
		this.requestId = requestId;
		if(url==null || url.equals("")){
			FSPConfig config = FSPConfig.getInstance();
			if( config == null ){
				Logger.getLogger().write("[FSP HTTP]",Log.ERROR,"## fspcall url is null.");
				return;
			}
			if(paramMap != null){
				JSONObject obj = new JSONObject(paramMap);
				String isFile = "";
				try {
					isFile = obj.getString("isFile");
				} catch (JSONException e) {
				}
				if(isFile!=null && "Y".equals(isFile)){
					url = config.getServerConfig().getUrl(mContext.getString(com.sz.pns.R.string.fsp_servletFile));
				}else{
					url = config.getServerConfig().getUrl(mContext.getString(com.sz.pns.R.string.fsp_servlet));
				}
			}
		}
		
		// URL ,서비스 이름 확인
		if( url != null && url.equals("") == false ){
			//파라미터에 APPS_ID 세팅
			if (paramMap.get("APPS_ID")==null||"".equals(paramMap.get("APPS_ID"))){
				paramMap.put("APPS_ID", mContext.getPackageName());
			}
			
			// With no thread in flight, the request starts only when Wi-Fi or mobile data is
			// connected; otherwise it is dropped with no callback and no progress dialog.
			if (networkThread == null) {
				// A no-argument Handler binds to the Looper of the thread that makes it, so
				// results come back on the thread that first called launchRequest.
				if (this.handler == null)
					this.handler = new DefaultHandler();

				ConnectivityManager cm = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {
					
					if(isShowProgress)
						showProgress();
					
					this.networkThread = new NetworkThread(url, paramMap, this.handler, requestId);
					Log.d("networkThread", url+" paramMap : "+paramMap);
					this.networkThread.start();
				}
				
			} else {
				// A thread is already in flight here, so this branch starts another without a
				// connectivity check and replaces the reference to the earlier one.
				if (this.handler == null)
					this.handler = new DefaultHandler();

				if(isShowProgress)
					showProgress();

				this.networkThread = new NetworkThread(url, paramMap, this.handler, requestId);
				this.networkThread.start();
			}
		}else{
			Logger.getLogger().write("[FSP HTTP]",Log.ERROR,"## fspcall url is null.");
		}
	}

	class DefaultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			// Runs before the listener so that a listener which starts a new request finds no
			// thread in flight and no dialog open.
			resetForRequest();

			if (msg.what == SUCCESS) {
				// arg1 is passed on as the networkId that callers use to tell their requests
				// apart.
				onResult.onHandleResults(msg.arg1, (JSONObject) msg.obj);
			}
		}
	};
	

	protected void resetForRequest() {
		// Clearing this makes the next launchRequest take the path that checks connectivity.
		this.networkThread = null;
		hideProgress();
	}
	
	public void launchRequestFsp(Map<String, Object> paramMap, int requestId, boolean isShowProgress){
		launchRequestFsp(null, paramMap, requestId, isShowProgress);
	}
	
	/**
	 * Sends one command of TYPE "N" for paramMap's sqlId with USE_INPUT "Y". dic is the same map
	 * as paramMap, so the caller's map gains fsp_action, fsp_cmd and fsp_ds_cmd, with fsp_action
	 * and fsp_cmd taken from string resources when they are missing or empty.
	 */
	public void launchRequestFsp(String url, Map<String, Object> paramMap, int requestId, boolean isShowProgress) {
		
		Map<String,Object> ds_cmd_dic = new HashMap<String, Object>();
			ds_cmd_dic.put("TYPE","N");
			ds_cmd_dic.put("SQL_ID",paramMap.get("sqlId"));
			ds_cmd_dic.put("KEY_SQL_ID","");
			ds_cmd_dic.put("KEY_INCREMENT","");
			ds_cmd_dic.put("CALLBACK_SQL_ID","");
			ds_cmd_dic.put("INSERT_SQL_ID","");
			ds_cmd_dic.put("UPDATE_SQL_ID","");
			ds_cmd_dic.put("DELETE_SQL_ID","");
			ds_cmd_dic.put("SAVE_FLAG_COLUMN","");
			ds_cmd_dic.put("KEY_ZERO_LEN","");
			ds_cmd_dic.put("EXEC_TYPE","");
			ds_cmd_dic.put("USE_INPUT","Y");
			ds_cmd_dic.put("USE_ORDER","N");
			ds_cmd_dic.put("EXEC","");
			ds_cmd_dic.put("FAIL","");
			ds_cmd_dic.put("FAIL_MSG","");
			ds_cmd_dic.put("EXEC_CNT","0");
			ds_cmd_dic.put("MSG","");

		JSONArray myArray = new JSONArray();
		try{
			myArray.put(0,new JSONObject(ds_cmd_dic));
		}catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}

		Map<String,Object> dic = paramMap;
		if(paramMap.get("fsp_action") == null || "".equals(paramMap.get("fsp_action"))){
			dic.put("fsp_action",mContext.getString(com.sz.pns.R.string.fsp_action));
		}else{
			dic.put("fsp_action",paramMap.get("fsp_action"));
		}
		if(paramMap.get("fsp_cmd") == null || "".equals(paramMap.get("fsp_cmd"))){
			dic.put("fsp_cmd",mContext.getString(com.sz.pns.R.string.fsp_cmd));
		}else{
			dic.put("fsp_cmd",paramMap.get("fsp_cmd"));
		}
		dic.put("fsp_ds_cmd",myArray);

		launchRequest(url, dic, requestId, isShowProgress);
	}
	
}
