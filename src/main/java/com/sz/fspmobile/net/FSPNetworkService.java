/*
 * Callback contract: FSP gets its Context here and delivers successful results by request id.
 */
package com.sz.fspmobile.net;

import android.content.Context;

import org.json.JSONObject;

public interface FSPNetworkService {
	void onHandleResults(int requestId, JSONObject results);
	Context getServiceContext();
}
