/*
 * Runs one HTTP POST off the UI thread and hands a ResultMessage to the subclass's finish on the
 * UI thread. A caller may call makeDialog first, then calls execute with the URL, JSON body,
 * compress flag, auth flag and encryption type. onPreExecute shows the dialog that makeDialog
 * built, doInBackground posts and sorts the reply into a result, and onPostExecute dismisses the
 * dialog before calling finish. Failures inside the request and reply handling come back as a
 * result with mSuccess false and an FMHTP code instead of being thrown.
 */
package com.sz.fspmobile.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.sz.fspmobile.R;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.util.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 서버 요청 태스크
 */



public abstract class AsyncHttpRequestTask extends AsyncTask<Object, Integer, AsyncHttpRequestTask.ResultMessage> {

	/**
	 * Set only by makeDialog; it stays null when no waiting dialog was requested, and the show and
	 * dismiss calls then skip it.
	 */
	Dialog progressDialog = null;




	/**
	 * 결과 메시지 정의
	 *
	 */
	public class ResultMessage {
		/**
		 * Starts true, so a result counts as a success unless a failure branch in doInBackground
		 * clears it.
		 */
		public boolean mSuccess = true;
		public String mMessageCode = null;
		public String mMessage = null;
		/**
		 * Holds the parsed reply even when the server reports an error, so finish can read the
		 * error details from it.
		 */
		public JSONObject mJson = null;


	}


	/**
	 * 프로그레스바 생성
	 * @param application
	 * @param options
	 */
	public void makeDialog(Context application, JSONObject options)
	{
		boolean isProgress = false;
		String progressMessage = null;
		Activity progressActivity = null;

		if (options != null) {
			isProgress = this.isMakeProgress(options);
			progressMessage = this.getProgressMessage(options);
			progressActivity = this.getProgressActivity(options);
		}

		// A dialog is built only when the options carry both waiting true and an object under
		// "activity"; without the activity, waiting is ignored.
		if (progressActivity == null) {
			isProgress = false;
		}
		if (isProgress) {
			if ((progressMessage == null) || (progressMessage.equals("") == true))
				progressMessage = application.getResources().getString(R.string.fsp_wating);

			progressDialog = DialogHelper.getWaitingDialog(application, false, progressMessage);
		}
	}


	/**
	 * 결과 정의
	 * @param message 결과 데이터
	 */
	public abstract void finish(ResultMessage message);

	@Override
	protected ResultMessage doInBackground(Object... params) {

		Logger logger = Logger.getLogger();
		ResultMessage result = new ResultMessage();

		// Positional arguments are 0 URL, 1 JSON body, 2 compress flag, 3 auth flag and 4
		// encryption type. Trailing ones may be omitted and then stay null or false.
		String requestUrl = (String)params[0];

		if ((requestUrl == null) || (requestUrl.equals(""))) {
			result.mSuccess = false;
			result.mMessageCode = "FMHTP00011";	// requestUrl 누락

			return result;
		}

		// Message
		JSONObject requestMessage = null;
		if (params.length > 1)
			requestMessage = (JSONObject)params[1];

		boolean isCompress = false;
		if (params.length > 2)
			isCompress = (Boolean)params[2];

		boolean isAuth = false;
		if (params.length > 3)
			isAuth = (Boolean)params[3];

		String encryptType = null;
		if (params.length > 4)
			encryptType = (String)params[4];


		try {
			HttpConnection http = new HttpConnection();

			// post data
			String rtnData = null;
			try
			{
				if (isAuth == true)
					rtnData = http.postAuth(requestUrl,
									requestMessage == null ? "" : requestMessage.toString(),
									isCompress, encryptType);
				else
					rtnData = http.post(requestUrl,
							requestMessage == null ? "" : requestMessage.toString(),
							isCompress, encryptType);
			} catch (InvalidHttpException e)
			{
				logger.write("FMHTP00012", e);
				result.mSuccess = false;
				result.mMessageCode = "FMHTP00012";
				result.mMessage = e.getMessage();

				return result;
			} catch (InvalidHttpResponseException ee)
			{
				logger.write("FMHTP00012", ee);
				result.mSuccess = false;
				result.mMessageCode = "FMHTP00012";
				// For a bad response the message holds only the response code as text, for example
				// "500".
				result.mMessage = ee.getResponseCode() + "";

				return result;
			}

			// Null means the reply could not be read as a JSON message. A non-null reply can still
			// be a server-side failure, whose code and text are taken from the reply.
			JSONObject json = HttpMessageHelper.getResponseMessage(rtnData);
			if (json == null) {
				result.mSuccess = false;
				result.mMessageCode = "FMHTP00013";	// 정상적인 응답이 아닙니다.
				result.mMessage = "invalid json";
			} else if (HttpMessageHelper.isSuccessResult(json) == false) {
				result.mSuccess = false;
				result.mMessageCode = HttpMessageHelper.getErrorCode(json);
				result.mMessage = HttpMessageHelper.getErrorMsg(json);
			}

			result.mJson = json;

		} catch (Throwable e) {
			logger.write("FMHTP00003", e);

			// 알수없는 에러 발생
			result.mSuccess = false;
			result.mMessageCode = "FMHTP00003";
			result.mMessage = e.getMessage();
		}

		return result;
	}




	@Override
	protected void onPostExecute(ResultMessage result) {

		super.onPostExecute(result);

		// The dialog is dismissed before finish, so the callback runs with the dialog already
		// gone.
		if (progressDialog != null)
			progressDialog.dismiss();

		this.finish(result);
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();

		if (progressDialog != null)
			progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		super.onProgressUpdate(values);
	}



	/**
	 * getBoolean throws when "waiting" is missing or is not a boolean, and that case means no
	 * dialog.
	 */
	boolean isMakeProgress(JSONObject obj) {
		try {
			return obj.getBoolean("waiting");
		} catch (JSONException e) {

		}

		return false;
	}

	Activity getProgressActivity(JSONObject obj) {
		try {
			return (Activity)obj.get("activity");
		} catch (JSONException e) {

		}

		return null;
	}

	/**
	 * getString also turns a non-string value into its text. A missing key gives null, which
	 * makeDialog replaces with the default waiting text.
	 */
	String getProgressMessage(JSONObject obj) {
		try {
			return obj.getString("message");
		} catch (JSONException e) {

		}

		return null;
	}

}
