/*
 * Callback that receives the request id and the JSON result of a successful NetworkService
 * request.
 */
package com.sz.pns.base.service;

import org.json.JSONObject;

public interface NetworkServiceListener {
	public void onHandleResults(int networkId, JSONObject result);
}
