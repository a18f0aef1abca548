/*
 * Exposes native app services to web pages through a single command dispatcher: execute maps a
 * method name and a JSON argument array to one handler and wraps each outcome in an FSPResult. The
 * handlers read shared configuration singletons (server, app and user config, and the logged-in
 * user). They also encrypt text, read files under a per-server local directory, manage the web
 * session cookie, and drive the keyboard and navigation. Most handlers answer synchronously.
 * transaction instead returns a kept-open NO_RESULT and later delivers the server response through
 * sendAsyncResult, using the callback name stored by the latest execute call.
 */
package com.sz.fspmobile.api;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.config.FSPUser;
import com.sz.fspmobile.config.ServerConfig;
import com.sz.fspmobile.config.UserConfig;
import com.sz.fspmobile.interfaces.FSPWebPage;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.net.AsyncHttpRequestTask;
import com.sz.fspmobile.receiver.DevicePolicyReceiver;
import com.sz.fspmobile.util.AESHelper;
import com.sz.fspmobile.util.AppHelper;
import com.sz.fspmobile.util.FSPEnvironment;
import com.sz.fspmobile.util.JSONHelper;
import com.sz.fspmobile.util.RSAHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FSPmobileAppApi extends BaseFSPApi {

	/**
	 * Set on every execute call and read later by the asynchronous transaction callback, so the
	 * callback uses whatever name the most recent execute stored.
	 */
	protected String callbackName = null;
	/**
	 * Type names compared by encrypt, decrypt and getEncodedString; getEncodedString upper-cases
	 * its input first, while encrypt and decrypt compare case-sensitively.
	 */
	public static final String CRYPTO_BASE64 = "BASE64";
	public static final String CRYPTO_TYPE_AES = "AES";
	public static final String CRYPTO_TYPE_RSA = "RSA";
	
    public FSPmobileAppApi() {
    }

	@Override
	public FSPResult execute(String method, JSONArray args, String callbackName) {

		Logger logger = Logger.getLogger();
		FSPResult result = null;
		// Stored before dispatch so that an asynchronous handler can reply to the same callback
		// once its work finishes.
		this.callbackName = callbackName;
		
		try {
                        
			// Branches that return directly and branches that assign result end the same way; both
			// hand back the handler's FSPResult.
			if(method.equals("getAppInfo")) {
				return getAppInfo();
			
			} else if(method.equals("lockScreen")) {
				return this.lockScreen(args.getString(0));
			
			} else if(method.equals("moveMenu"))  {
				return this.moveMenu(args.getString(0), true);
			
			} else if(method.equals("getURL"))  {
				return this.getURL(args.getString(0));
			
			} else if(method.equals("encrypt")) {
				// The argument order is reversed for the crypto calls: index 1 holds the type and
				// index 0 holds the text, so ["hello","AES"] encrypts "hello" with AES.
				return encrypt(args.getString(1), args.getString(0));
				
			} else if(method.equals("decrypt")) {
				return decrypt(args.getString(1), args.getString(0));
				
			} else if(method.equals("transaction")) {
				return transaction(args.getString(0), args.getJSONObject(1), args.getJSONObject(2));
			
			} else if(method.equals("getLocalURL")) {
				return getLocalUrl(args.getString(0), args.getString(1));
			
			} else if(method.equals("getLocalFileContents")) {
				return getLocalFileContents(args.getString(0), args.getString(1));
							
			} else if(method.equals("setValues")) {
				result = setValues(args.getJSONObject(0));
			
			} else if(method.equals("getValues")) {
				result = getValues(args.getString(0));
				
			} else if(method.equals("keyboardHide")) {
				result = keyboardHide();

			} else if(method.equals("keyboardShow")) {
				result = keyboardShow();

			} else if(method.equals("makeWebSession")) {
				result = makeWebSession(args.getJSONObject(0));

			} else if(method.equals("removeWebSession")) {
				result = removeWebSession();

			} else if(method.equals("getWebSession")) {
				result = getWebSession();

			} else if(method.equals("getEncodedValues")) {
				result = getEncodedValues(args.getJSONObject(0));

			} else if(method.equals("getLoginValues")) {
				result = getLoginValues(args.getJSONObject(0));

			} else if(method.equals("callWebMainMethod")) {
				return callWebMainMethod(args.getJSONObject(0));

			} else {
				// Unknown method names are reported as INVALID_METHOD rather than thrown.
				result = new FSPResult(FSPResult.ErrorCode.INVALID_METHOD);
			}
		} catch(Exception e) {
			logger.writeException("FSPmobileAppApi#execute", e);
			result = new FSPResult(FSPResult.ErrorCode.ERROR, e.getMessage());
		}
		return result;

	}

	
	/**
	 * AppConfig에 저장된 데이터를 수집하여 반환한다.
	 */
	protected FSPResult getAppInfo() throws Exception {
		
		AppConfig config = AppConfig.getSharedInstance();
		ServerConfig svcConfig = FSPConfig.getInstance().getServerConfig();
		JSONObject json = new JSONObject();
		
		json.put("svrAppVersion", svcConfig.getServerVersion());
		json.put("appVersion", config.getAppVersion());
		json.put("appName", config.getAppName());
		json.put("projectName", svcConfig.getProjectName());
		json.put("serverUrl", svcConfig.getServerRootUrl());
		json.put("siteKey", config.getSiteKey());
		json.put("AppID", svcConfig.getAppID());	
		
		UserConfig userConfig = UserConfig.getSharedInstance();
		json.put("deviceID", userConfig.getDeviceID());
		json.put("deviceReqNo", userConfig.getDeviceRequestNo());		
		json.put("pushTokenID", userConfig.getC2dmID());
		json.put("serverID", svcConfig.getServerID());
		// An empty sessionID is sent when no user is logged in, so the key is always present.
		json.put("sessionID", (FSPUser.getUser() == null ? "" : FSPUser.getUser().getSessionId()));
		json.put("devDeviceYN", svcConfig.getDevDevice());
		
		FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, json);
		
		return result;
		
	}
	
	/**
	 * 단말기 잠금 
	 */
	protected FSPResult lockScreen(String password) throws Exception {
		
		DevicePolicyReceiver policy = new DevicePolicyReceiver();
		policy.lock(this.getActivity(), password);
		
		// The value is the string "true", not a boolean, once lock returns without throwing.
		FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(true));
		
		return result;
	}
	
	protected FSPResult moveMenu(final String menuId, final boolean isClose) throws Exception {
		
		// OK is returned before navigation actually happens; the move runs later on the UI thread
		// and any failure there is only logged.
		FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(true));
		
		final Activity myActivity = getActivity();
		myActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					AppHelper.moveByMenuID(getActivity(), menuId, false, isClose);
				} catch(Exception e) {
					getLogger().writeException("moveMenu", e);
				}
			}
		});
		
		return result;
	}
	
	/**
	 * 서버 정보를 반환한다.
	 */
	protected FSPResult getURL(String url) throws JSONException {
		
		ServerConfig svcConfig = FSPConfig.getInstance().getServerConfig();
		// The caller's relative path is resolved to a full address by ServerConfig.getUrl; the
		// result is wrapped as {"URL": ...}.
		String urlPath = svcConfig.getUrl(url);
		
		JSONObject json = new JSONObject();
		json.put("URL", urlPath);
		
		FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, json);
		
		return result;
	}
	

	protected FSPResult transaction(String requestUrl, JSONObject data, JSONObject options) {

		boolean compress = false;
		boolean auth = false;
		String encryptType = null;
		JSONObject progress = null;
		
		// With null options every flag stays false, encryptType stays null and no progress dialog
		// is built.
		if(options != null) {

			compress = JSONHelper.getBoolean(options, "compress");
			auth = JSONHelper.getBoolean(options, "auth");
			encryptType = JSONHelper.getJsonStringNull(options, "encryptType");
			
			boolean isProgress = JSONHelper.getBoolean(options, "waiting");
			if(isProgress) {
				// The progress descriptor is only built when "waiting" is true; otherwise
				// makeDialog receives null.
				progress = new JSONObject();
				
				try {
					progress.put("waiting", "true");
					progress.put("activity", getActivity());
					progress.put("message", JSONHelper.getJsonStringNull(options, "waitingMsg"));
				} catch(JSONException e) {
					getLogger().writeException("FSPmobileAppApi#transaction#setOptions", e);
				}
			}
		}
		
		AsyncHttpRequestTask task = new AsyncHttpRequestTask() {
			@Override
			public void finish(ResultMessage result) {

				// Builds the reply {success, messageCode, message, data}; messageCode is forced to
				// "" when null so the key is never missing.
				JSONObject rtn = new JSONObject();
				
				try {
					rtn.put("success", result.mSuccess);
					rtn.put("messageCode", result.mMessageCode == null ? "" : result.mMessageCode);
					rtn.put("message", Logger.getLogger().getMessage(result.mMessageCode, result.mMessage));
					rtn.put("data", result.mJson);
					
				} catch(JSONException e) {
					FSPmobileAppApi.this.getLogger().writeException("FSPmobileAppApi#AsyncHttpRequestTask#result", e);
				}
				
				// Even a failed request is reported with ErrorCode.OK; the outcome is carried in
				// the "success" field of the payload.
				FSPResult fspResult = new FSPResult(FSPResult.ErrorCode.OK, rtn);
				FSPmobileAppApi.this.sendAsyncResult(FSPmobileAppApi.this.callbackName, fspResult);
			}
		};
		
		// 서버로 요청할 url을 만든다.
		ServerConfig svcConfig = FSPConfig.getInstance().getServerConfig();
		
		// The dialog is prepared before execute so that the waiting indicator can appear while the
		// request is in flight.
		task.makeDialog(this.getActivity(), progress);
		task.execute(svcConfig.getUrl(requestUrl), data, compress, auth, encryptType);
		
		// NO_RESULT with keepCallback keeps the caller's callback open until finish sends the real
		// answer.
		FSPResult result = new FSPResult(FSPResult.ErrorCode.NO_RESULT);
		result.setKeepCallback(true);
		
		return result;
	}
	


	protected FSPResult encrypt(String type, String message) {
		// type is matched case-sensitively here, so "aes" falls to the error branch; a null type
		// throws, and execute turns that into an ERROR result.
		if( type.equals(CRYPTO_TYPE_AES) ) return encryptAes(message);
		else if( type.equals(CRYPTO_TYPE_RSA) ) return encryptRsa(message);
		else return new FSPResult(FSPResult.ErrorCode.ERROR, "encrypt type is invalid. the expected type is AES or RSA.");
	}

	
	protected FSPResult decrypt(String type, String message) {	
		// Only AES can be reversed, because RSA here uses only the public key.
		if( type.equals(CRYPTO_TYPE_AES) ) return decryptAes(message);
		else if( type.equals(CRYPTO_TYPE_RSA) ) return new FSPResult(FSPResult.ErrorCode.ERROR, "RSA is not supported for decryption.");
		else return new FSPResult(FSPResult.ErrorCode.ERROR, "encrypt type is invalid. the expected type is AES.");
	}
	
	protected FSPResult encryptAes(String srcMessage) {

		ServerConfig svcConfig = FSPConfig.getInstance().getServerConfig();
		String key = svcConfig.getAESMasterKey();
		
		// A missing or empty master key is reported as an error before any cipher work starts.
		if( key == null || key.equals("")) {
			return new FSPResult(FSPResult.ErrorCode.ERROR, "AES master key is empty.");
		}
		
		try {

			// Helper failures are caught below and returned as ERROR results with the exception
			// message, rather than propagated.
			String encryptMessage = AESHelper.encrypt(key, srcMessage);
			
			return new FSPResult(FSPResult.ErrorCode.OK, encryptMessage);
		} catch(Exception e) {
			getLogger().writeException("FSPmobileApi#encryptAes", e);
			return new FSPResult(FSPResult.ErrorCode.ERROR, e.getMessage());
		}

	}
	
	protected FSPResult decryptAes(String encryptMessage) {

		ServerConfig svcConfig = FSPConfig.getInstance().getServerConfig();
		String key = svcConfig.getAESMasterKey();
		
		if( key == null || key.equals("")) {
			return new FSPResult(FSPResult.ErrorCode.ERROR, "AES master key is empty.");
		}
		
		try {

			String decryptMessage = AESHelper.decrypt(key, encryptMessage);
			return new FSPResult(FSPResult.ErrorCode.OK, decryptMessage);
			
		} catch(Exception e) {
			getLogger().writeException("FSPmobileApi#decryptAes", e);
			return new FSPResult(FSPResult.ErrorCode.ERROR, e.getMessage());
		}
	}

	protected FSPResult encryptRsa(String srcMessage) {

		ServerConfig svcConfig = FSPConfig.getInstance().getServerConfig();
		// The public key comes from server config; no private key is used in this class.
		String key = svcConfig.getCryptoRSAPublicKey();
		
		if( key == null || key.equals("")) {
			return new FSPResult(FSPResult.ErrorCode.ERROR, "RSA public key is empty.");
		}
		
		try {

			String encryptMessage = RSAHelper.encrypt(key, srcMessage);
			return new FSPResult(FSPResult.ErrorCode.OK, encryptMessage);
		} catch(Exception e) {
			getLogger().writeException("FSPmobileApi#encryptRsa", e);
			return new FSPResult(FSPResult.ErrorCode.ERROR, e.getMessage());
		}
	}
	
	
	protected FSPResult getLocalUrl(String fileType, String fileName) {
		
		// fileType is not consulted; only fileName shapes the URL.
		if( fileName == null || fileName.equals("") ) {
			return new FSPResult(FSPResult.ErrorCode.ERROR, "fileName is empty.");
		}
		
		StringBuffer url = new StringBuffer("local://");
		if( fileName.startsWith("/")) {
			url.append(fileName.substring(1));
		} else {
			url.append(fileName);
		}
		
		ServerConfig svrConfig = FSPConfig.getInstance().getServerConfig();
		String rtnUrl = svrConfig.getUrl(url.toString());
		
		return new FSPResult(FSPResult.ErrorCode.OK, rtnUrl);
		
	}
	
	

	protected FSPResult getLocalFileContents(String fileType, String fileName) throws IOException {
		
		if( fileName == null || fileName.equals("") ) {
			return new FSPResult(FSPResult.ErrorCode.ERROR, "fileName is empty.");
		}
		
		// URL을 ServerConfig정보로 부터 조합
		ServerConfig svrConfig = FSPConfig.getInstance().getServerConfig();
		
		// Builds a path relative to the app file directory, e.g. server ID "S1" and fileName
		// "data/a.json" give "fspmobile/S1/data/a.json"; a leading slash in fileName avoids a
		// doubled separator.
		StringBuffer url = new StringBuffer();
		url.append("fspmobile");
		url.append("/");
		url.append(svrConfig.getServerID());
		if( !fileName.startsWith("/")) {
			url.append("/");
		}		
		url.append(fileName);
		
		FSPResult result = null;
		
		// 파일 경루를 구하고..
		File dir = new File(FSPEnvironment.getFilePath(this.getActivity()));
		File file = new File(dir, url.toString());
		// The per-server root that every readable file must stay within.
		File baseDir = new File(dir, "fspmobile" + "/" + svrConfig.getServerID());

		// Names containing segments such as "../" can resolve outside the server root; those are
		// rejected before any existence check or read.
		if( !isInsideDirectory(baseDir, file) ) {
			return new FSPResult(FSPResult.ErrorCode.ERROR, "invalid fileName.");
		}

		if(file.exists()) {
			BufferedReader br = null;
			StringBuffer buf = new StringBuffer();
			try {
				FileInputStream fileStream = new FileInputStream(file);

				br = new BufferedReader(new InputStreamReader(fileStream, "utf-8"));
				String line;

				// readLine strips line terminators, so the escaped lines are joined with no
				// separator between them.
				while( (line = br.readLine()) != null ) {
					buf.append(JSONHelper.replaceJsonString(line));
				}
			} catch(Exception e) {
				logger.writeException("FSPmobileAppApi#getLocalFileContents", e);
				return new FSPResult(FSPResult.ErrorCode.ERROR, "failed:" + e.getMessage());

			} finally {
				// The reader is closed on both the success path and the error-return path.
				if (br != null) br.close();
				System.gc();
			}
			result = new FSPResult(FSPResult.ErrorCode.OK, buf.toString());
		} else {
			// The absolute path is included in the message to show where the lookup was made.
			result = new FSPResult(FSPResult.ErrorCode.ERROR, "file not found.[" + file.getAbsolutePath() + "]");
		}

		return result;

	}

	/**
	 * Compares canonical paths, which resolve "." and ".." segments and, where present, symbolic
	 * links.
	 */
	private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// A separator is appended to the base before the prefix test so that "/files/fspmobile/S1"
		// does not accept "/files/fspmobile/S10/x"; the base directory itself also fails, since it
		// lacks the trailing separator.
		return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}
	
	

	/**
	 * 사용자 UserConfic정보를 재설정 한다.
	 */
	protected FSPResult setValues(JSONObject jsonObj) throws Exception {

		UserConfig config = UserConfig.getSharedInstance();
		// Every key in the object is stored via getString, so numbers and booleans are saved as
		// their string form.
		for(int index = 0; index < jsonObj.length(); index++) {
			config.setString(
					jsonObj.names().getString(index), 
					jsonObj.getString(jsonObj.names().getString(index)));
			
		}
		
		return new FSPResult(FSPResult.ErrorCode.OK);
	}
	
	/**
	 * 사용자 UserConfic정보를 반환한다.
	 */
	protected FSPResult getValues(String keys) throws Exception {
		
		UserConfig config = UserConfig.getSharedInstance();
		
		// Keys are split on commas without trimming, so "a, b" looks up " b"; absent keys come
		// back as "".
		String keyArr[] = keys.split(",");
		JSONObject result = new JSONObject();
		
		for(int index = 0; index < keyArr.length; index++) {
			
			result.put(keyArr[index], config.getString(keyArr[index], ""));
			
		}
		
		JSONObject resultObj = new JSONObject();
		resultObj.put("result", result);
		
		return new FSPResult(FSPResult.ErrorCode.OK, resultObj);
	}
	
	
	
	// keyboard show/hide
	protected FSPResult keyboardHide() { 

	    // The system service is taken from the application context, while the window token comes
	    // from the page's web view.
	    InputMethodManager imm = (InputMethodManager)FSPConfig.getInstance().getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(webView.getWindowToken(), 0); 

		return new FSPResult(FSPResult.ErrorCode.OK);
	}
	
	protected FSPResult keyboardShow() { 

	    InputMethodManager imm = (InputMethodManager)FSPConfig.getInstance().getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
	    // SHOW_FORCED asks the input method to open the keyboard even when it would not open on
	    // its own.
	    imm.showSoftInput(webView, InputMethodManager.SHOW_FORCED);

		return new FSPResult(FSPResult.ErrorCode.OK);
	}

	// Web 컨텐츠에서 공통 웹 라이브러리를 접근하기 위한 인증정보 설정 (Web에서 로컬서버를 접근하기위하여 Cookie에 사용자 정보를 추가)
	protected FSPResult makeWebSession(JSONObject json) {	
		// The cookie value is derived from a user built from the supplied JSON, not from the
		// currently stored user.
		FSPUser user = new FSPUser(json);
		CookieManager.getInstance().setAcceptCookie(true);
		String domain = FSPConfig.getInstance().getServerConfig().getServerRootUrl();
		// The cookie is set on the server root URL, so pages under that root send fspmob_auth with
		// their requests.
		CookieManager.getInstance().setCookie(domain, "fspmob_auth=" + user.getSessionString());	
		return new FSPResult(FSPResult.ErrorCode.OK);
	}
	
	// Web Session 삭제 (Cookie에 저장한 사용자 정보 제거)
	protected FSPResult removeWebSession() {	 

		// 사용자 정보를 삭제하고
		FSPUser user = FSPUser.getUser();
		// With no logged-in user, only the cookies are cleared.
		if( user != null) {
			user.remove();
		}

		// 쿠키 정보도 제거해준다.
		CookieManager cookieManager = CookieManager.getInstance();
		// On Android 5.0 and later removal is asynchronous and its completion is ignored; the
		// method returns OK without waiting for it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
				@Override
				public void onReceiveValue(Boolean aBoolean) {

				}
			});
		} else {
			cookieManager.removeAllCookie();
		}

		return new FSPResult(FSPResult.ErrorCode.OK);
	}
	
	// Web에서 로컬서버를 접근하기 위한 인증코드 전달
	protected FSPResult getWebSession()	{
		// A logged-out state is not an error: callers receive OK with an empty string.
		if(FSPUser.isLogin()) {
			return new FSPResult(FSPResult.ErrorCode.OK, FSPUser.getUser().getSessionString());
		} else {
			return new FSPResult(FSPResult.ErrorCode.OK, "");
		}
	}
	
	
	/**
	 * 로그인 후 반환된 사용자 정보를 인수로 넘어온 키 값과 암호화 방식에 따라 변환 후 전달한다.
	 * @param jsonObj JSON형식의 Key-Value Parameter
	 * 
	 * @return JSON 형식의 Key-Value 값을 반환 <code> {"result":{"jobEmpNo": "AETT5OC5GgI=\n","lr1Lv": "AETT5OC5GgI=\n"}} </code>
	 * @throws Exception
	 */
	public FSPResult getLoginValues(JSONObject jsonObj) throws Exception {
		
		FSPUser user = FSPUser.getUser();
		// Unlike getEncodedValues, this requires a logged-in user and fails otherwise.
		if( user == null ) {
			return new FSPResult(FSPResult.ErrorCode.ERROR, "User Data is empty.");
		}
		
		JSONObject result = new JSONObject();
		JSONArray array = jsonObj.names();
		
		// The request maps each field name to an encoding type, e.g. {"jobEmpNo":"AES"} returns
		// {"result":{"jobEmpNo":<AES text>}}; fields the user lacks encode to "".
		for(int index = 0; index < array.length(); index++) {
			
			String key = array.getString(index);
			String encType = jsonObj.getString(key);
			String value = getEncodedString(encType, user.getString(key));
			
			result.put(key, value);
			
		}
		
		JSONObject resultObj = new JSONObject();
		resultObj.put("result", result);
		
		return new FSPResult(FSPResult.ErrorCode.OK, resultObj);
	}

	/**
	 * 사용자 UserConfic정보를 암호화하여 반환한다.
	 * @param jsonObj JSON형식의 Key-Value Parameter
	 * 
	 * @return JSON 형식의 Key-Value 값을 반환 <code> {"result":{"jobEmpNo": "AETT5OC5GgI=\n","lr1Lv": "AETT5OC5GgI=\n"}} </code>
	 * @throws Exception
	 */
	public FSPResult getEncodedValues(JSONObject jsonObj) throws Exception {
		
		// Values come from the user config store; missing keys read as "" and therefore stay ""
		// after encoding.
		UserConfig config = UserConfig.getSharedInstance();
		
		JSONObject result = new JSONObject();
		JSONArray array = jsonObj.names();
		
		for(int index = 0; index < array.length(); index++) {
			
			String key = array.getString(index);
			String encType = jsonObj.getString(key);
			String value = getEncodedString(encType, config.getString(key, ""));
			
			result.put(key, value);
			
		}
		
		JSONObject resultObj = new JSONObject();
		resultObj.put("result", result);
		
		return new FSPResult(FSPResult.ErrorCode.OK, resultObj);
	}
	
	
	/**
	 * Translates one value by type name. Empty values give "". A null or empty type returns the
	 * value unchanged, and so does an unrecognised type such as "MD5". Failures inside the AES and
	 * RSA helpers also give "".
	 */
	protected String getEncodedString(String type, String value) {
		
		if( value == null || value.equals("") ) return "";
		if( type == null || type.equals("") ) return value;
		
		String newValue = value;
		// Upper-casing lets callers pass "aes" or "base64".
		type = type.toUpperCase();
		if( type.equals(CRYPTO_BASE64) ) {
			// NO_WRAP keeps the output on one line; getBytes uses the platform default charset.
			newValue = Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
		} else if( type.equals(CRYPTO_TYPE_AES) ) {
			newValue = encryptAesString(value);
		} else if( type.equals(CRYPTO_TYPE_RSA) ) {
			newValue = encryptRsaString(value);
		}
		
		return newValue;

	}
	
	
	/**
	 * A static variant that never returns an error object: a missing config, an empty key or an
	 * encryption failure all produce "", so callers cannot tell failure from an empty result.
	 */
	public static String encryptAesString(String srcMessage) {

		ServerConfig svcConfig = null;
		
		// Guards against the configuration singleton not yet existing, which lets this be called
		// from static contexts.
		if(FSPConfig.getInstance() != null) {
			svcConfig = FSPConfig.getInstance().getServerConfig();
		}

		if( svcConfig == null ) return "";

		String key = svcConfig.getAESMasterKey();
		
		if( key == null || key.equals("")) {
			Logger.getLogger().debug("AES master key is empty.");
			return "";
		}
		
		try {
			return AESHelper.encrypt(key, srcMessage);
		} catch(Exception e) {
			Logger.getLogger().writeException("FSPmobileApi#encryptAesString", e);
			return "";
		}

	}


	/**
	 * Mirrors encryptAesString but uses the RSA public key; every failure path yields "".
	 */
	public static String encryptRsaString(String srcMessage) {

		ServerConfig svcConfig = null;
		
		if(FSPConfig.getInstance() != null) {
			svcConfig = FSPConfig.getInstance().getServerConfig();
		}
		
		if( svcConfig == null ) return "";

		String key = svcConfig.getCryptoRSAPublicKey();
		
		if( key == null || key.equals("")) {
			Logger.getLogger().debug("RSA Key is empty.");
			return "";
		}
		
		try {
			return RSAHelper.encrypt(key, srcMessage);
		} catch(Exception e) {
			Logger.getLogger().writeException("FSPmobileApi#encryptRsaString", e);
			return "";
		}
	}


	/**
	 * 웹 메인 스크립트 함수를 콜한다.
	 * 
	 * @param jsonObject
	 * @return
	 */
	protected FSPResult callWebMainMethod(JSONObject jsonObject) {

		// Only activities implementing FSPWebPage can receive the call; any other host gets an
		// ERROR result instead of a cast failure.
		if( !(getActivity() instanceof FSPWebPage)) {
			return new FSPResult(FSPResult.ErrorCode.ERROR, "Activity is not typeof FSPWebPage");
		}

		// Reports "true" once the call to the page returns; the script's own outcome is not
		// captured.
		FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, String.valueOf(true));
		((FSPWebPage)activity).callWebMainMethod(jsonObject);

		return result;
	}

}
