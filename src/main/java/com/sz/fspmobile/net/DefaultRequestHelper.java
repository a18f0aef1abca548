/*
 * Performs one HTTP POST on its own thread and reports progress to an Android Handler as messages.
 * send or sendAuth stores the URL and body and starts the thread. run first sends the start code
 * and then sends either an error message carrying an FMHTP or server error code, or the success
 * code after storing the parsed reply for getResponse. Subclasses can change the what-codes and
 * can replace the success message through afterResponse.
 */
package com.sz.fspmobile.net;

import android.os.Handler;
import android.os.Message;

import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.util.AppHelper;

import org.json.JSONObject;

/**
 * 
 *         Network를 통하여 서버와 통신하는 클래스.
 * 
 */
public class DefaultRequestHelper implements Runnable {
	
	
	protected JSONObject requestMessage = null;
	protected String requestUrl = null;
	protected boolean auth = false;
	
	protected Thread thread = null;
	protected Handler handler;
	protected JSONObject response;
	
	/**
	 * 생성자
	 * @param handler 서버에서 전송받은 결과값 핸들러
	 */
	public DefaultRequestHelper(Handler handler)
	{
		this.handler = handler;
		// The thread is created once here, so send or sendAuth can be called only once per
		// instance; a second start throws IllegalThreadStateException.
		this.thread = new Thread(this);
	}
	
	@Override
	public void run() {
		Logger logger = Logger.getLogger();
		
		AppConfig.getSharedInstance().getMyAppConfig();
		
		// The start message goes out first, even when the URL check below fails.
		handler.sendEmptyMessage(getStartMessageCode());
		
		if ((requestUrl == null) || (requestUrl.equals(""))) {
			Message msg = makeMessage("FMHTP00011", "");
			handler.sendMessage(msg);
			
			return;
		}
		
		try {
			String rtnData = null;
			
			HttpConnection http = new HttpConnection();
			try
			{
				if (auth == true)
					rtnData = http.postAuth(requestUrl,
									requestMessage == null ? "" : requestMessage.toString());
				else
					rtnData = http.post(requestUrl,
							requestMessage == null ? "" : requestMessage.toString());
			} catch (InvalidHttpException e)
			{
				logger.write("FMHTP00012", e);
				Message msg = makeMessage("FMHTP00012", e.getMessage());
				handler.sendMessage(msg);
				
				return;
			} catch (InvalidHttpResponseException ee)
			{
				logger.write("FMHTP00012", ee);
				Message msg = makeMessage("FMHTP00012", ee.getResponseCode() + "");
				handler.sendMessage(msg);
				
				return;
				
			}
			
			
			// On an unreadable or failed reply, response stays null.
			JSONObject json = HttpMessageHelper.getResponseMessage(rtnData);
			if (json == null) {
				Message msg = makeMessage("FMHTP00013", "invalid json");
				handler.sendMessage(msg);
				
				return;
			}
			
			if (HttpMessageHelper.isSuccessResult(json) == true) {
				// A non-null message from afterResponse is sent instead of the success code, and
				// the reply is then not stored in response.
				Message msg = this.afterResponse(json);
				if (msg != null) {
					handler.sendMessage(msg);
				} else {
					// Written on the worker thread before the success code is sent, so a handler
					// should read getResponse only after it receives that code.
					this.response = json;
					handler.sendEmptyMessage(getSuccessMessageCode());
				}
				
			} else {
				Message msg = makeMessage(HttpMessageHelper.getErrorCode(json),
						HttpMessageHelper.getErrorMsg(json));
				handler.sendMessage(msg);
			}
			
		} catch (Throwable e) {
			// Any other failure reaches the handler as FMHTP00003 with an empty message text.
			logger.write("FMHTP00003", e);
			Message msg = makeMessage("FMHTP00003", "");
			handler.sendMessage(msg);
		}
	}
	
	
	
	
	/**
	 * Stores the target without starting the thread and without changing the auth flag.
	 */
	public void setData(String url, JSONObject json)
	{
		requestUrl = url;
		requestMessage = json;
	}
	
	/**
	 * 서버와 통신을 요청한다.
	 * 
	 * @param url 서버 URL
	 * @param json 전송 데이터
	 */
	public void send(String url, JSONObject json)
	{
		requestUrl = url;
		requestMessage = json;
		auth = false;
		
		this.thread.start();
	}

	public void sendAuth(String url, JSONObject json)
	{
		requestUrl = url;
		requestMessage = json;
		auth = true;
		
		this.thread.start();
	}
	
	
	/**
	 * Hook run after a successful reply; returning null keeps the default success handling.
	 */
	protected Message afterResponse(JSONObject arrayJSON) {
		return null;
	}
	
	/**
	 * 결과 데이터를 반환한다.
	 * @return 결과 데이터
	 */
	public JSONObject getResponse()
	{
		return this.response;
	}

	


	protected Message makeMessage(String errMsg) {
		return AppHelper.makeHandlerMessage(handler,
				this.getErrorMessageCode(), errMsg);
	}

	/**
	 * Both overloads use the error what-code and pass the FMHTP or server code and its text as the
	 * payload, built by AppHelper.
	 */
	protected Message makeMessage(String errCode, String errMsg) {
		return AppHelper.makeHandlerMessage(handler,
				this.getErrorMessageCode(), errCode, errMsg);
	}
	
	/**
	 * Overridable so a subclass can give its messages their own what-values on a shared handler.
	 */
	protected int getStartMessageCode() {
		return MSG_HTTP_START_REQUEST;
	}

	protected int getErrorMessageCode() {
		return MSG_HTTP_ERROR_REQUEST;
	}
	
	
	protected int getSuccessMessageCode() {
		return MSG_HTTP_END_REQUEST;
	}
	

	
	public static final int MSG_HTTP_START_REQUEST  = 90;
	public static final int MSG_HTTP_END_REQUEST  = 91;
	public static final int MSG_HTTP_ERROR_REQUEST = 92;
	
}
