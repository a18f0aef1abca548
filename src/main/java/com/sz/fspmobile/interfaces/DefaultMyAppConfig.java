/*
 * Maps each app screen to an activity class name and builds the launch Intent for it. Each page
 * getter returns a class name, and its matching Intent method calls that getter, so overriding
 * only the getter in a subclass changes the target. The Intent methods resolve the name with
 * Class.forName and fall back to a built-in activity when the class is missing. The start and
 * notice pages go to the web main frame when config supplies a URL, and an optional "|" suffix on
 * that URL becomes the menu attributes extra.
 */
package com.sz.fspmobile.interfaces;

import android.content.Context;
import android.content.Intent;

import com.sz.fspmobile.R;
import com.sz.fspmobile.activity.DeviceRequestActivity;
import com.sz.fspmobile.activity.DeviceRequestStatusActivity;
import com.sz.fspmobile.activity.IntroActivity;
import com.sz.fspmobile.activity.LoginActivity;
import com.sz.fspmobile.activity.MenuIconActivity;
import com.sz.fspmobile.activity.MenuListActivity;
import com.sz.fspmobile.activity.WebMainFrameActivity;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.push.PushMessageNotification;
import com.sz.fspmobile.util.AppDataUtility;

public class DefaultMyAppConfig implements MyAppConfig {

	@Override
	public String getStartPage() {
		String url = FSPConfig.getInstance().getServerConfig().getNoticeUrl();
		if(url != null && url.length() > 0) {
			return getWebMainPage();
		}
		String cls = AppConfig.getSharedInstance().getStartPage();
		if(cls != null) {
			String lower = cls.toLowerCase();
			if(lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file://") || lower.startsWith("local://") || lower.startsWith("/")) {
				return getWebMainPage();
			} else {
				return getFirstMenuPage();
			}
		}
		return cls;
	}

	@Override
	public Intent getStartPageIntent(Context context) {
		String startPage = getStartPage();
		// Comparing against getWebMainPage() keeps this branch in step with getStartPage() even if
		// a subclass overrides either method.
		if(startPage.equals(getWebMainPage())) {
			String firstPageUrl = FSPConfig.getInstance().getServerConfig().getNoticeUrl();
			String startUrl = AppConfig.getSharedInstance().getStartPage();
			String menuAttr = "cache=n";
			
			if(startUrl != null && startUrl.length() > 0) {
				// The configured start value is passed through the server config's getUrl before
				// use; the notice URL is used as given.
				startUrl = FSPConfig.getInstance().getServerConfig().getUrl(startUrl);
			}
			// Precedence is notice URL, then start URL, then a fixed default address when both are
			// null or empty.
			String url = (firstPageUrl != null && firstPageUrl.length() > 0)? firstPageUrl: ((startUrl != null && startUrl.length() > 0)? startUrl: "http://www.vendor.example");
			int idx = 0;
			if((idx = url.indexOf("|")) != -1) {
				menuAttr = url.substring(idx + 1);
				url = url.substring(0, idx);
			}

			return getWebMainPageIntent(context, null, url, null, menuAttr);
		}
		Intent intent = null;
		try {
			// Any non-web start page is treated as an activity class name, and an unknown name
			// opens MenuIconActivity instead of throwing.
			intent = new Intent(context, Class.forName(startPage));
		} catch (ClassNotFoundException e) {
			intent = new Intent(context, MenuIconActivity.class);
		}
		// SINGLE_TOP with CLEAR_TOP reuses a running instance of the target and finishes
		// activities above it in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	
	@Override
	public boolean isUseTitleBar(String menuID) {
		// The menu ID is ignored, so every menu gets the same app-wide default.
		return AppConfig.getSharedInstance().isDefaultUseTitlebar();
	}

	@Override
	public boolean isUseMenuBar(String menuID) {
		return AppConfig.getSharedInstance().isDefaultUseMenubar();
	}

	@Override
	public String getFirstMenuPage() {
		return MenuIconActivity.class.getName();
	}

	@Override
	public Intent getFirstMenuPageIntent(Context context) {
		String className = getFirstMenuPage();
		Intent intent = null;
		try {
			intent = new Intent(context, Class.forName(className));
		} catch (ClassNotFoundException e) {
			intent = new Intent(context, MenuIconActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public String getSecondMenuPage(String upMenuId, String attrs) {
		return MenuListActivity.class.getName();
	}

	@Override
	public Intent getSecondMenuPageIntent(Context context, String upMenuId, String attrs) {
		String clsName = getSecondMenuPage(upMenuId, attrs);
		Intent intent = null;
		try {
			intent = new Intent(context, Class.forName(clsName));
		} catch (ClassNotFoundException e) {
			intent = new Intent(context, MenuIconActivity.class);
		}
		// Both extras are attached only when upMenuId passes AppDataUtility.isNotNull, so attrs
		// alone is never sent.
		if(AppDataUtility.isNotNull(upMenuId)) {
			intent.putExtra(MyAppConfig.INTENT_KEY_UP_MENU_ID, upMenuId);
			intent.putExtra(MyAppConfig.INTENT_KEY_ATTRS, attrs);
		}
		// Unlike most page intents here, CLEAR_TOP is not added, so activities already above the
		// target are not cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		return intent;
	}

	@Override
	public Intent getLoginPageIntent(Context context, boolean isMain) {
		String clsName = getLoginPage(isMain);
		Intent intent = null;
		try {
			intent = new Intent(context, Class.forName(clsName));
		} catch (ClassNotFoundException e) {
			intent = new Intent(context, LoginActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The flag is sent as the string "Y" or "N", not as a boolean extra.
		if(isMain) {
			intent.putExtra(MyAppConfig.INTENT_KEY_MAIN, "Y");
		} else {
			intent.putExtra(MyAppConfig.INTENT_KEY_MAIN, "N");
		}
		return intent;
	}

	@Override
	public String getLoginPage(boolean isMain) {
		return LoginActivity.class.getName();
	}
	
	@Override
	public String getIntroPage() {
		return IntroActivity.class.getName();
	}

	@Override
	public Intent getIntroPageIntent(Context context) {
		String clsName = getIntroPage();
		Intent intent = null;
		try {
			intent = new Intent(context, Class.forName(clsName));
		} catch (ClassNotFoundException e) {
			intent = new Intent(context, IntroActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public String getDeviceRequestPage() {
		return DeviceRequestActivity.class.getName();
	}

	@Override
	public Intent getDeviceRequestPageIntent(Context context) {
		String clsName = getDeviceRequestPage();
		Intent intent = null;
		try {
			intent = new Intent(context, Class.forName(clsName));
		} catch (ClassNotFoundException e) {
			intent = new Intent(context, DeviceRequestActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public String getDeviceRequestStatusPage() {
		return DeviceRequestStatusActivity.class.getName();
	}

	@Override
	public Intent getDeviceRequestStatusPageIntent(Context context) {
		String clsName = getDeviceRequestStatusPage();

		Intent intent = null;
		try {
			intent = new Intent(context, Class.forName(clsName));
		} catch (ClassNotFoundException e) {
			intent = new Intent(context, DeviceRequestStatusActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public String getSettingPage() {
		return null;
	}

	@Override
	public Intent getSettingPageIntent(Context context) {
		return null;
	}

	@Override
	public String getNoticePopupPage() {
		return getWebMainPage();
	}

	@Override
	public Intent getNoticePopupPageIntent(Context context) {
		String clsName = getNoticePopupPage();
		if(clsName == null || clsName.length() == 0) {
			return null;
		}
		// The banner URL is split on "|" the same way as the start URL, but the attrs default to
		// "cache=y". The title comes from the fsp_notice_title string resource.
		if(clsName.equals(getWebMainPage())) {
			String noticePage = FSPConfig.getInstance().getServerConfig().getBannerUrl();
			String menuAttr = "cache=y";
			String url = null;
			int idx = 0;
			if((idx = noticePage.indexOf("|")) != -1) {
				url = noticePage.substring(0, idx);
				menuAttr = noticePage.substring(idx + 1);
			} else {
				url = noticePage;
			}
			return getWebMainPageIntent(context, null, url, context.getString(R.string.fsp_notice_title), menuAttr);
		}
		// A non-web class gets no flags, and an unknown class yields null rather than a fallback
		// activity.
		try {
			Intent intent = new Intent(context, Class.forName(clsName));
			return intent;
		} catch (ClassNotFoundException e) {
			// do nothing
		}
		return null;
	}

	@Override
	public String getScreenLockPage() {
		return null;
	}

	@Override
	public Intent getScreenLockPageIntent(Context context) {
		String clsName = getScreenLockPage();
		// Because getScreenLockPage() returns null here, this returns null unless a subclass
		// supplies a class name.
		if(clsName == null) {
			return null;
		}
		Intent intent = null;
		try {
			intent = new Intent(context, Class.forName(clsName));
		} catch (ClassNotFoundException e) {
			return null;
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// NEW_TASK lets this Intent be started from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	public String getPushMessagePage() {
		return null;
	}

	@Override
	public Intent getPushMessagePageIntent(Context context) {
		String clsName = getPushMessagePage();
		// Because getPushMessagePage() returns null here, no Intent is built unless a subclass
		// overrides it.
		if(clsName == null) {
			return null;
		}
		Intent intent = null;
		try {
			intent = new Intent(context, Class.forName(clsName));
		} catch (ClassNotFoundException e) {
			return null;
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public String getWebMainPage() {
		return WebMainFrameActivity.class.getName();
	}

	@Override
	public Intent getWebMainPageIntent(Context context, String menuID, String url, String title, String attrs) {
		String clsName = getWebMainPage();
		Intent intent = null;
		try {
			intent = new Intent(context, Class.forName(clsName));
		} catch (ClassNotFoundException e) {
			intent = new Intent(context, WebMainFrameActivity.class);
		}
		// All four extras are put even when null, under the MyAppConfig key constants that
		// receivers read.
		intent.putExtra(INTENT_KEY_MENU_ID, menuID);
		intent.putExtra(INTENT_KEY_MENU_URL, url);
		intent.putExtra(INTENT_KEY_MENU_NAME, title);
		intent.putExtra(INTENT_KEY_ATTRS, attrs);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	@Override
	public String getMenuUrl(String menuId, String menuUrl, String attr) {
		// Returns menuUrl unchanged; the menu ID and attributes are ignored.
		return menuUrl;
	}

	@Override
	public String getPushMessageNotificationClassName() {
		String cls = AppConfig.getSharedInstance().getPushMessageClassName();
		// A null or empty class name in the app config falls back to PushMessageNotification.
		if(cls == null || cls.equals("")) {
			cls = PushMessageNotification.class.getName();
		}
		return cls;
	}

	@Override
	public String getShowErrorMessage(String errorCode, String errorMessage, Throwable e) {
		Logger logger = Logger.getLogger();
		String rtnMessage = null;
		// An explicit message wins, then the throwable's message, then a lookup by error code
		// alone.
		if(errorMessage != null) {
			rtnMessage = logger.getMessage(errorCode, errorMessage);
		} else if(e != null) {
			rtnMessage = logger.getMessage(errorCode, e.getMessage());
		} else {
			rtnMessage = logger.getMessage(errorCode);
		}
		return rtnMessage;
	}

	@Override
	public String getBusinessErrorMessage(String errorCode, String errorMessage) {
		// Only the code "-999999999" is remapped, to the Logger message "FMHTP00003" with the
		// original message as its argument. Every other code returns errorMessage unchanged.
		if(errorCode != null && errorCode.equals("-999999999")) {
			return Logger.getLogger().getMessage("FMHTP00003", errorMessage);
		}
		return errorMessage;
	}

}
