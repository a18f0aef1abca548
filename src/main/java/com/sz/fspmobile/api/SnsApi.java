/*
 * Opens a social app, or an account page in it, falling back to the web site or the store listing
 * when the app cannot handle it. execute picks facebook, instagram or naverBlog by action name and
 * passes the first argument object, whose "account" and "linkWeb" values drive the choice.
 * openWebOrMarket holds the shared fallback and isAppInstalled the installed check. Exceptions not
 * caught inside a handler become an ERROR result with their message.
 */
package com.sz.fspmobile.api;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.api.spec.FSPResult.ErrorCode;
import com.sz.fspmobile.util.JSONHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnsApi extends BaseFSPApi {

	public SnsApi() {
	}

	@Override
	public FSPResult execute(String action, JSONArray args, String callbackId) {
		FSPResult result = null;
		try {
			if (action.equals("facebook")) {
				result = facebook(args.getJSONObject(0));
			} else if (action.equals("instagram")) {
				result = instagram(args.getJSONObject(0));
			} else if (action.equals("naverBlog")) {
				result = naverBlog(args.getJSONObject(0));
			} else {
				result = new FSPResult(ErrorCode.INVALID_METHOD);
			}
		} catch (Exception e) {
			logger.writeException("SnsApi#execute", e);
			result = new FSPResult(ErrorCode.ERROR, e.getMessage());
		}
		return result;
	}

	private FSPResult facebook(JSONObject jsonObj) throws Exception {
		String facebookPackgeName = "com.facebook.katana";
		String facebookUrl = "https://www.facebook.com/";
		String account = JSONHelper.getJSONValue(jsonObj, "account");
		boolean linkWeb = JSONHelper.getBoolean(jsonObj, "linkWeb");

		PackageManager pm = activity.getPackageManager();
		Uri uri = null;
		try {
			Intent appInfo = pm.getLaunchIntentForPackage(facebookPackgeName);
			// A launch intent exists only for an installed app with a launcher entry, and the app
			// must also be enabled before a deep link is built.
			if (appInfo != null) {
				// 알려진 버전코드 있으면 버전별 체크 필수
				PackageInfo pi = pm.getPackageInfo(facebookPackgeName, 0);
				if (pi.applicationInfo.enabled) {
					if (pi.versionCode >= 3002850) {
						uri = Uri.parse("fb://facewebmodal/" + (account.equals("") ? "" : "f?href=" + facebookUrl + account));
					} else {
						uri = Uri.parse("fb://page/" + (account.equals("") ? "" : account));
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			uri = null;
		}

		// Reached when the app is missing, disabled or unknown to the package manager; linkWeb
		// chooses the web profile over the store listing.
		if (uri == null) {
			if (linkWeb) {
				uri = Uri.parse(facebookUrl + (account.equals("") ? "" : account));
			} else {
				uri = Uri.parse("market://details?id=" + facebookPackgeName);
			}
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
		FSPResult result = new FSPResult(ErrorCode.OK);
		return result;
	}

	private FSPResult instagram(JSONObject jsonObj) throws Exception {
		String instagramPackgeName = "com.instagram.android";
		String instagramUrl = "https://www.instagram.com/";
		String account = JSONHelper.getJSONValue(jsonObj, "account");
		boolean linkWeb = JSONHelper.getBoolean(jsonObj, "linkWeb");

		if (isAppInstalled(instagramPackgeName)) {
			// For account "abc" this is the web URL with "_u/abc" appended; setPackage makes the
			// app itself handle it.
			Uri uri = Uri.parse(instagramUrl + (account.equals("") ? "" : "_u/" + account));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setPackage(instagramPackgeName);
			activity.startActivity(intent);
		} else {
			openWebOrMarket(instagramPackgeName, instagramUrl, account, linkWeb);
		}
		FSPResult result = new FSPResult(ErrorCode.OK);
		return result;
	}

	private FSPResult naverBlog(JSONObject jsonObj) throws Exception {
		String naverPackgeName = "com.nhn.android.blog";
		String naverUrl = "https://blog.naver.com/";
		String account = JSONHelper.getJSONValue(jsonObj, "account");
		boolean linkWeb = JSONHelper.getBoolean(jsonObj, "linkWeb");

		if (isAppInstalled(naverPackgeName)) {
			// The link carries only the scheme, so the account is used only in the web fallback.
			Uri.Builder builder = new Uri.Builder();
			builder.scheme("naverblog");
			Uri uri = builder.build();
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setPackage(naverPackgeName);
			// Activity exists test
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				openWebOrMarket(naverPackgeName, naverUrl, account, linkWeb);
			}
		} else {
			openWebOrMarket(naverPackgeName, naverUrl, account, linkWeb);
		}
		FSPResult result = new FSPResult(ErrorCode.OK);
		return result;
	}

	private void openWebOrMarket(String packageName, String sUrl, String account, boolean linkWeb) {
		Uri uri;
		if (linkWeb) {
			// An empty account opens the site's front page.
			uri = Uri.parse(sUrl + (account.equals("") ? "" : account));
		} else {
			uri = Uri.parse("market://details?id=" + packageName);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

	private boolean isAppInstalled(String packname) {
		PackageInfo pi = null;
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which leaves pi null.
			pi = getActivity().getPackageManager().getPackageInfo(packname, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (pi == null) {
			return false;
		}
		return true;
	}
}
