/*
 * Bridges two database calls from the web layer onto DatabaseHelper and answers synchronously.
 * query runs one SQL statement with optional paging, and exec runs a list of statements one by
 * one. Both read dbName and dbVersion from the options object, and an empty dbName selects the
 * helper's default database file.
 */
package com.sz.fspmobile.api;

import android.util.Log;

import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.util.JSONHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseApi extends BaseFSPApi{
	
	public DatabaseApi() {
	}
	
	public FSPResult execute(final String method, final JSONArray args, final String callbackName) {
		FSPResult result;
		try{
			if(method.equals("query")){
				// For query, args[0] is the SQL text and args[1] the options; for exec, args[0] is
				// an array of statements.
				result = query(args.getString(0), args.getJSONObject(1));
			}
			else if(method.equals("exec")){
				result = exec(args.getJSONArray(0), args.getJSONObject(1));
			}
			else{
				result = new FSPResult(FSPResult.ErrorCode.INVALID_METHOD);
			}
		}catch(Exception  e ){
			logger.writeException("DatabaseApi", e);
			return new FSPResult(FSPResult.ErrorCode.ERROR, e.getMessage());
		}
		return result;
	}
	
	public FSPResult query(String sql, JSONObject optObj)throws Exception {
		FSPResult  result;
		JSONObject rtn;
		DatabaseHelper db;
		
		String dbName	= JSONHelper.getJsonString(optObj, "dbName");
		int	   stNum	= JSONHelper.getJsonInt(optObj, "startIndex");
		int	   endNum	= JSONHelper.getJsonInt(optObj, "endIndex");
		int	   dbVersion= JSONHelper.getJsonInt(optObj, "dbVersion");

		// A new helper is built on every call, and DatabaseHelper raises versions below 1 to 1.
		if(dbName.equals("")) db = new DatabaseHelper(getActivity(), dbVersion);
		else db = new DatabaseHelper(getActivity(), dbName, dbVersion);
		rtn = db.query(sql, stNum, endNum);
		if(rtn == null){
			rtn = new JSONObject();
			rtn.put("count",0 );
			result = new FSPResult(FSPResult.ErrorCode.OK, rtn);
		}else
			result = new FSPResult(FSPResult.ErrorCode.OK, rtn);
		return result;
	}

	public FSPResult exec(JSONArray sql, JSONObject optObj)throws Exception {
		FSPResult		result;
		JSONObject 		returnObj;
		JSONArray		rtn;
		DatabaseHelper	db;

		String dbName	= JSONHelper.getJsonString(optObj, "dbName");
		int	   dbVersion= JSONHelper.getJsonInt(optObj, "dbVersion");

		if(dbName.equals("")) db = new DatabaseHelper(getActivity(), dbVersion);
		else db = new DatabaseHelper(getActivity(), dbName, dbVersion);

		returnObj = new JSONObject();
		rtn = new JSONArray();
		// Each statement opens and closes the database on its own, so they do not share a
		// transaction. A failing statement records false at its index and the loop goes on: three
		// statements with the second failing give {"result":[true,false,true]}.
		for(int i=0; i < sql.length(); i++){
			try {
				rtn.put(i, db.exec(sql.getString(i)));
			} catch (Exception e) {
				logger.write("DatabaseApi", Log.ERROR, "It failed to execute sql :" + sql.getString(i), e);
				rtn.put(i, false);
			}
		}
		returnObj.put("result", rtn);
		result = new FSPResult(FSPResult.ErrorCode.OK, returnObj);
		return result;
}
}
