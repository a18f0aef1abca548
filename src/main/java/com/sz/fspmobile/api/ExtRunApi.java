/*
 * Maps web-layer method names onto request strings for the shared ExtApiHelper and returns OK with
 * runExtApi's "true" or "false" as text. Unknown names give INVALID_METHOD, and exceptions give
 * ERROR with the exception message.
 */
package com.sz.fspmobile.api;

import android.app.Activity;

import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.base.ExtApiHelper;
import com.sz.fspmobile.api.spec.FSPResult;

import org.json.JSONArray;

public class ExtRunApi extends BaseFSPApi{
	private ExtApiHelper extApi = null;

	public FSPResult execute(final String method, final JSONArray args, String callbackName){
		Activity activity = getActivity();

		if(extApi == null){
			// Fetched once per instance and reused on later calls.
			extApi = ExtApiHelper.getSharedInstance(activity);
		}

		FSPResult result;

		try{
			if(method.equals("browser")){
				boolean isOk = extApi.runExtApi(activity, "browser?"+args.getString(0), null);
				result = new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(isOk));
			}else if(method.equals("dialer")){
				String urlStr= "dialer";
				String tel = null;
				if(args.length() > 0)
					tel = args.getString(0);
				// An empty string or the text "null" is dropped, so args ["123"] gives
				// "dialer?123" while [] or ["null"] gives plain "dialer".
				if(tel != null)	{
					if(!tel.equals("") && !tel.equals("null"))
						urlStr += "?"+tel;
				}
				boolean isOk = extApi.runExtApi(activity, urlStr, null);
				result = new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(isOk));
			}else if(method.equals("contact")){
				boolean isOk = extApi.runExtApi(activity, "contact", null);
				result = new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(isOk));
			}else if(method.equals("run")){
				// args[0] is passed through unchanged as the whole request string.
				boolean isOk = extApi.runExtApi(activity, args.getString(0), null);
				result = new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(isOk));
			}else{
				result = new FSPResult(FSPResult.ErrorCode.INVALID_METHOD);
			}
		}catch(Exception e ){
			logger.writeException("ExtRunApi", e);
			result = new FSPResult(FSPResult.ErrorCode.ERROR, e.getMessage());
		}

		return result;
	}
}
