/*
 * Bridges six named script calls to Android actions: opening a popup web view from a URL or from a
 * string, composing an email through a chooser, viewing a URL, and launching another app with
 * store fallbacks. execute picks the handler by method name and reads its options from the first
 * element of args. Each handler builds an Intent and starts it from the Activity set on the base
 * class. Any exception from a handler becomes an ERROR result carrying its message.
 */
package com.sz.fspmobile.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.api.spec.FSPResult.ErrorCode;
import com.sz.fspmobile.api.ui.PopupWebViewActivity;
import com.sz.fspmobile.util.FSPEnvironment;
import com.sz.fspmobile.util.JSONHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilApi extends BaseFSPApi {

	@Override
	public FSPResult execute(String methodString, JSONArray args, String callbackId) {
		FSPResult result = null;
		
		try {
			if(methodString.equals("popupWebViewUrl")) {
				// args.getJSONObject(0) throws when args is empty or its first item is not an
				// object; the catch below turns that into an ERROR result, as it does for any
				// failure inside a handler.
				result = popupWebViewUrl(args.getJSONObject(0));
			} else if(methodString.equals("popupWebViewByteString")) {
				result = popupWebViewByteString(args.getJSONObject(0));
			} else if(methodString.equals("mailto")) {
				result = mailtoSend(args.getJSONObject(0));
			} else if(methodString.equals("openUrl")) {
				result = openUrl(args.getJSONObject(0));
			} else if(methodString.equals("linkApp")) {
				result = linkApp(args.getJSONObject(0));
			} else if(methodString.equals("openApp")) {
				result = openApp(args.getJSONObject(0));
			} else {
				// Unknown method names give INVALID_METHOD instead of an exception.
				result = new FSPResult(ErrorCode.INVALID_METHOD);
			}
			
		} catch(Exception e) {
			logger.writeException("Util#execute", e);
			result = new FSPResult(ErrorCode.ERROR, e.getMessage());
		}
		
		// A handler may return null (linkApp does when neither launch path applies);
		// ApiManager.loadResult then sends FSPResult's default callback string instead.
		return result;
	}
	
	/**
	 * Reads size, address, button size and web settings, then opens the popup with type "URL" and
	 * no base URL. OK is returned as soon as the activity is asked to start, not when the page has
	 * loaded.
	 */
	protected FSPResult popupWebViewUrl(JSONObject params) throws Exception {
		Activity activity = getActivity();
		
		int width = JSONHelper.getJsonInt(params, "popupViewWidth");
		int height = JSONHelper.getJsonInt(params, "popupViewHeight");
		String url = JSONHelper.getJsonString(params, "popupViewUrl");
		int buttonSize = JSONHelper.getJsonInt(params, "buttonSize");
		String webSettingsString = JSONHelper.getJsonString(params, "webSettings");
		
		movePopupWebViewActivity(activity, "URL", url, width, height, buttonSize, webSettingsString, null);
		
		FSPResult result = new FSPResult(ErrorCode.OK);
		
		return result; 
	}
	
	protected FSPResult popupWebViewByteString(JSONObject params) throws Exception {
		Activity activity = getActivity();
		
		int width = JSONHelper.getJsonInt(params, "popupViewWidth");
		int height = JSONHelper.getJsonInt(params, "popupViewHeight");
		// Although the variable is named url, it holds the page content string, which
		// movePopupWebViewActivity passes through the same static slot used for a URL.
		String url = JSONHelper.getJsonString(params, "popupViewByteString");
		int buttonSize = JSONHelper.getJsonInt(params, "buttonSize");
		String webSettingsString = JSONHelper.getJsonString(params, "webSettings");
		String baseUrl = JSONHelper.getJsonString(params, "baseUrl");
		// The literal "IMAGE" in any letter case is replaced by FSPEnvironment.getImageFilePath,
		// so "image" becomes the app's image file path. Any other value, or null, is passed on
		// unchanged.
		if(baseUrl != null && baseUrl.equalsIgnoreCase("IMAGE")) {
			baseUrl = FSPEnvironment.getImageFilePath(getActivity());
		}
		
		movePopupWebViewActivity(activity, "ByteString", url, width, height, buttonSize, webSettingsString, baseUrl);
		
		FSPResult result  = new FSPResult(ErrorCode.OK);
		
		return result;
	}

	protected FSPResult mailtoSend(JSONObject params) throws Exception {
		Activity activity = getActivity();
		
		String[] to = JSONHelper.getJSONValue(params, "mail").split(",");
		String[] cc = JSONHelper.getJSONValue(params, "cc").split(",");
		String[] bcc = JSONHelper.getJSONValue(params, "bcc").split(",");
		String subject = JSONHelper.getJSONValue(params, "subject");
		String body = JSONHelper.getJSONValue(params, "body");
		
		moveMailActivity(activity, to, cc, bcc, subject, body);
		
		FSPResult result  = new FSPResult(ErrorCode.OK);
		
		return result;
	}
	
	/**
	 * Width, height, button size, web settings and base URL travel as Intent extras under the same
	 * keys the script used, while the content goes through PopupWebViewActivity.STRING_URL. Always
	 * returns true.
	 */
	protected boolean movePopupWebViewActivity(Activity activity, String urlType, String url, int width, int height, int buttonSize, String webSettingsString, String baseUrl) {
		Intent intent = new Intent(activity, PopupWebViewActivity.class);
		intent.putExtra("popupUrlType", urlType);
		// URL 문자열은 Intent가 아닌 정적 변수로 전달.
		PopupWebViewActivity.STRING_URL = url;
		intent.putExtra("popupViewWidth", width);
		intent.putExtra("popupViewHeight", height);
		intent.putExtra("buttonSize", buttonSize);
		intent.putExtra("webSettings", webSettingsString);
		intent.putExtra("baseUrl", baseUrl);
		activity.startActivity(intent);
		return true;
	}
	
	protected boolean moveMailActivity(Activity activity, String[] to, String[] cc, String[] bcc, String subject, String body) {
		// The message/rfc822 type narrows the chooser to apps that handle email messages, and
		// createChooser asks the user to pick one on every call.
		Intent intent=new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_CC, cc);
		intent.putExtra(Intent.EXTRA_BCC, bcc);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		activity.startActivity(Intent.createChooser(intent, "Choose Email Client"));
		
		return true;
	}
	
	private FSPResult openUrl(JSONObject jsonObj) throws Exception {
		String url = JSONHelper.getJSONValue(jsonObj, "url");
		FSPResult result;
		// An empty url is rejected with an ERROR result before any Intent is built. If no app
		// handles ACTION_VIEW for the parsed URI, startActivity throws and execute reports ERROR.
		if(url.equals("")) {
			result = new FSPResult(ErrorCode.ERROR, "url is empty.");
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri data = Uri.parse(url);
			intent.setData(data);
			activity.startActivity(intent);
			result = new FSPResult(ErrorCode.OK);
		}
		
		return result;
	}
	
	private FSPResult linkApp(JSONObject jsonObj) throws Exception {
		FSPResult result = null;
		if(JSONHelper.getJSONValue(jsonObj, "customUrl").equals("")) {
			result = new FSPResult(ErrorCode.ERROR, "customUrl is empty.");
		} else {
			// app이 있는지 확인, 있으면 실행, 없으면 market에 패키지명으로 app다운
			Intent launchIntent = Intent.parseUri(jsonObj.getString("customUrl"),Intent.URI_INTENT_SCHEME);
			// The parsed intent is narrowed before use: it must accept the BROWSABLE category,
			// names no explicit component or selector, and loses the read, write, persistable and
			// prefix URI grant flags. As a result, the script-supplied URI cannot target a
			// specific component or pass on URI access.
			launchIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			launchIntent.setComponent(null);
			launchIntent.setSelector(null);
			launchIntent.setFlags(launchIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
					| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
			// Tried only when the package named inside customUrl has a launch intent. If starting
			// fails and marketUrl is non-empty, that store page is opened instead, and both paths
			// return OK at once.
			if(activity.getPackageManager().getLaunchIntentForPackage(launchIntent.getPackage()) != null){
				try {
					activity.startActivity(launchIntent);
					result = new FSPResult(ErrorCode.OK);
					return result;
				} catch(Exception e) {
					String marketUrl  = JSONHelper.getJSONValue(jsonObj, "marketUrl");
					if(!marketUrl.equals("")) {
						Uri uri = Uri.parse(marketUrl);
						Intent marketIntent = new Intent(Intent.ACTION_VIEW,uri);
						activity.startActivity(marketIntent);
						result = new FSPResult(ErrorCode.OK);
						return result;
					}
				}
			}
			
			if(!JSONHelper.getJSONValue(jsonObj, "packageID").equals("")) {
			// app index를 이용하여 실행, 없다면 앱 스토어로 이동
				try{
					PackageManager manager = activity.getPackageManager();
					Intent app = manager.getLaunchIntentForPackage(jsonObj.getString("packageID"));
					activity.startActivity(app);
				} catch(Exception e){
					Uri uri = Uri.parse("market://details?id="+jsonObj.getString("packageID"));
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);            
					activity.startActivity(intent);
				} 
				result = new FSPResult(ErrorCode.OK);
			}
		}

		return result;
	}
	
	private FSPResult openApp(JSONObject jsonObj) throws Exception {
		String db_openUrl = JSONHelper.getJSONValue(jsonObj, "android_url");
		String db_packageids = JSONHelper.getJSONValue(jsonObj, "android_packageID");
		String db_installUrl = JSONHelper.getJSONValue(jsonObj, "android_installUrl");
		String db_notice = JSONHelper.getJSONValue(jsonObj, "notice");
		Uri uri = Uri.parse(db_openUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try{
			    // app open
			    getActivity().startActivity(intent);
		}catch (ActivityNotFoundException e) {
		
			try {
				intent = getActivity().getPackageManager().getLaunchIntentForPackage(db_packageids);
				// app open
				getActivity().startActivity(intent);
			} catch(Exception ex) {
				Uri marketUri = null;
				if(!db_packageids.equals("")) {
					marketUri = Uri.parse("market://details?id=" + db_packageids);
				} else if(!db_installUrl.equals("")) {
					marketUri = Uri.parse(db_installUrl);
				}
				if(marketUri != null) {
					// go market
					intent = new Intent(Intent.ACTION_VIEW, marketUri);
					try {
						getActivity().startActivity(intent);
					} catch (ActivityNotFoundException ex2) {
						ex2.printStackTrace();
					}
					
					// The notice toast appears whenever a store URI was chosen, even if opening it
					// failed just above.
					if(!db_notice.equals("")) {
						Toast.makeText(getActivity(), db_notice, Toast.LENGTH_SHORT).show();
					}
				} 
			}
		}
		FSPResult result = new FSPResult(ErrorCode.OK);
		return result;
	}
}
