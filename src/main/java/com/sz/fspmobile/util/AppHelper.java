/*
 * Navigation helpers for the app's screens, plus small builders for handler messages and state
 * drawables. Most move methods ask the MyAppConfig from AppConfig for an explicit Intent. They
 * skip the launch when the caller already is that activity, then start it and optionally finish
 * the caller. moveByMenuID is the main entry point. It tries reserved ids through
 * moveByActivityName first, then looks the id up in FSPConfig's MenuConfig and dispatches on the
 * menu URL. moveByActivityName in turn calls back into moveByMenuID for the %MENU%?id form, so the
 * two can recurse.
 */
package com.sz.fspmobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sz.fspmobile.BaseActivity;
import com.sz.fspmobile.api.base.ExtApiHelper;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.config.FSPUser;
import com.sz.fspmobile.config.MenuConfig;
import com.sz.fspmobile.config.MenuItem;
import com.sz.fspmobile.interfaces.MyAppConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.service.ScreenLockService;

public class AppHelper {
	
	public static final String SERVER_MSG_CODE_INVALID_ACCESS = "9800";
	
	/**
	 * Bundle keys under which makeHandlerMessage stores the code and the text; whatever Handler
	 * reads the Message must use these same keys.
	 */
	public static final String HANDLER_MSG_COL_ID = "MSG_ID";
	public static final String HANDLER_MSG_COL_NM = "MSG";
	
	
	/**
	 * Reserved menu ids enclosed in percent signs; moveByActivityName matches them
	 * case-insensitively instead of looking them up in the menu config.
	 */
	public static final String MENU_ID_HOME = "%HOME%";
	public static final String MENU_ID_MENU = "%MENU%";
	public static final String MENU_ID_LOGIN = "%LOGIN%";
	public static final String MENU_ID_PUSHMSG = "%PUSHMSG%";
	public static final String MENU_ID_SETTING = "%SETTING%";
	public static final String MENU_ID_CLOSE = "%CLOSE%";
	
	/**
	 * Builds but does not send a Message taken from the handler's pool. Its what is set to
	 * handleCode, and its Bundle holds errorCode under MSG_ID and sendMessage under MSG; the
	 * caller must send it.
	 */
	public static Message makeHandlerMessage(Handler handler, int handleCode, String errorCode, String sendMessage) {
		Message msg = handler.obtainMessage();
		msg.what = handleCode;
		Bundle data = new Bundle();
		data.putString(AppHelper.HANDLER_MSG_COL_ID, errorCode);
		data.putString(AppHelper.HANDLER_MSG_COL_NM, sendMessage);
		msg.setData(data);
		
		return msg;
	}
	
	/**
	 * Same as the other overload but stores only the MSG text, so a reader asking for MSG_ID gets
	 * null.
	 */
	public static Message makeHandlerMessage(Handler handler, int handleCode, String sendMessage) {
		Message msg = handler.obtainMessage();
		msg.what = handleCode;
		Bundle data = new Bundle();
		data.putString(AppHelper.HANDLER_MSG_COL_NM, sendMessage);
		msg.setData(data);
		
		return msg;
	}
	
	public static Intent getScreenLockServiceIntent(Context context) {
		Intent i = new Intent(context, ScreenLockService.class);
		return i;
	}
	

	public static StateListDrawable makeDrawList(Resources res, String id) {
		return makeDrawList(res, id, null);
	}
	
	/**
	 * Builds a two-state drawable for checkable views from two drawables named after id: id plus
	 * _n when unchecked and id plus _o when checked. For example, id tab resolves tab_n and tab_o
	 * through the shared ResourceHelper.
	 */
	public static StateListDrawable makeDrawListForCheck(Resources res, String id) {
		String nId = new StringBuffer(id).append("_n").toString();
		String sId = new StringBuffer(id).append("_o").toString();
		ResourceHelper resMgr = FSPConfig.getInstance().getResourceHelper();
		Drawable nDraw = res.getDrawable(resMgr.getDrawableId(nId));
		Drawable sDraw = res.getDrawable(resMgr.getDrawableId(sId));

		StateListDrawable drawList = new StateListDrawable();
		drawList.addState(new int[] { -android.R.attr.state_checked }, nDraw);
		drawList.addState(new int[] { android.R.attr.state_checked }, sDraw);	
			
		return drawList;
	}
	
	/**
	 * Same naming scheme as makeDrawListForCheck, keyed on the selected state instead of the
	 * checked state.
	 */
	public static StateListDrawable makeDrawListForSelect(Resources res, String id) {
		String nId = new StringBuffer(id).append("_n").toString();
		String sId = new StringBuffer(id).append("_o").toString();
		ResourceHelper resMgr = FSPConfig.getInstance().getResourceHelper();
		Drawable nDraw = res.getDrawable(resMgr.getDrawableId(nId));
		Drawable sDraw = res.getDrawable(resMgr.getDrawableId(sId));

		StateListDrawable drawList = new StateListDrawable();
		drawList.addState(new int[] { -android.R.attr.state_selected }, nDraw);
		drawList.addState(new int[] { android.R.attr.state_selected }, sDraw);	
			
		return drawList;
	}	

	/**
	 * Pressed-state variant: the _n image shows while the view is not pressed and the _o image
	 * while it is pressed.
	 */
	public static StateListDrawable makeDrawList(Resources res, String id, String menuId) {
		
		
		String nId = new StringBuffer(id).append("_n").toString();
		String sId = new StringBuffer(id).append("_o").toString();
		ResourceHelper resMgr = FSPConfig.getInstance().getResourceHelper();
		Drawable nDraw = res.getDrawable(resMgr.getDrawableId(nId));
		Drawable sDraw = res.getDrawable(resMgr.getDrawableId(sId));
		
		StateListDrawable drawList = new StateListDrawable();
		
		boolean isReserv = false;
		
		if (isReserv) {
			drawList.addState(new int[] { -android.R.attr.state_pressed }, sDraw);
			drawList.addState(new int[] { android.R.attr.state_pressed }, nDraw);
		} else {
			drawList.addState(new int[] { -android.R.attr.state_pressed }, nDraw);
			drawList.addState(new int[] { android.R.attr.state_pressed }, sDraw);	
		}
			
		return drawList;

	}
	
	/**
	 * If the caller already is the start page, nothing happens, and the caller is not finished
	 * even when isClose is true.
	 */
	public static void moveToStartPage(Activity activity, boolean isClose) {
		Intent i = AppConfig.getSharedInstance().getMyAppConfig().getStartPageIntent(activity);
		// getComponent() requires the config to return an explicit Intent. Comparing class names
		// is how most moves here avoid stacking a second copy of the current screen.
		if (!ActivityUtil.sameActivity(activity, i.getComponent().getClassName())) {
			activity.startActivity(i);
			if (isClose) {
				activity.finish();
			}
		}
	}
	
	/**
	 * 
	 * function summary : 최초 메뉴 페이지로 이동 
	 * 
	 * @param activity
	 */
	public static void moveToFirstMenuPage(Activity activity) {
		// Finishes the caller after launching, so the first menu page replaces the current screen.
		Intent i = AppConfig.getSharedInstance().getMyAppConfig().getFirstMenuPageIntent(activity);
		if (!ActivityUtil.sameActivity(activity, i.getComponent().getClassName())) {
			activity.startActivity(i);
			activity.finish();
		}
	}
	
	/**
	 * function summary :메뉴 이므로 현재페이지 구분해야함 ex) 메인메뉴 , 로그인 , 푸시메시지 , 셋팅 
	 * @param activity
	 * @param menuId
	 */
	public static void moveByMenuID(Activity activity, String menuId, boolean isMenuBar, boolean isClose) {
		// A null or empty id is ignored without logging anything.
		if (menuId == null || menuId.equals("")) {
			return;
		}
		
		// Reserved ids and %MENU%?id forms are handled before the menu config is read, so they
		// still work when MenuConfig is null.
		if (moveByActivityName(activity, menuId, isClose, isMenuBar)) return;
		
		MenuConfig menuConfig = FSPConfig.getInstance().getMenuConfig(); // menu xml 
		Logger logger = Logger.getLogger();
		
		if (menuConfig == null) {
			logger.write("FMCMO00005", menuId);// Menu information is incorrect. \n\n MenuID: %1$s
			return;
		}
		// 1뎁스일경우
		MenuItem menu = null;
		// Menu-bar items and regular menu items use separate lookups, so the same id can resolve
		// differently depending on isMenuBar.
		if (isMenuBar) {
			menu = menuConfig.getMenuBarItem(menuId);
		} else {
			menu = menuConfig.getMenuItem(menuId);
		}
		
		if (menu == null) {
			logger.write("FMCMO00005", menuId);// Menu information is incorrect. \n\n MenuID: %1$s
			return;
		}
		
		/**
		 * security level 에러체크
		 */
		String menuLvl = menu.getMenuAuthLevel();
		 
		// Only level 3 is gated. A logged-out user is sent to the login page with this menuId as
		// the MenuID extra, and the current screen stays open; other levels fall through and open
		// normally.
		if (!FSPUser.isLogin()) {	// 로그인체크 
			if(menuLvl.equals("3")) {			// 로그인이 필요한 메뉴는 로그인 페이지로 이동
				moveToLoginPage(activity, false, menuId, false);
				return;
			} else if (menuLvl.equals("9")) {	// bypass button인경우 추가처리 해야됨 
				
			}
		}
			
		String menuUrl = menu.getMenuUrl();
		String title = menu.getMenuName();
		
		if (menuUrl == null || menuUrl.equals("")) {
			moveToSecondMenuPage(activity, menuId, menu.getAttrs(), isMenuBar);
		} else if (menuUrl.startsWith("%") && menuUrl.endsWith("%")) {
			moveByActivityName(activity, menuUrl , isClose, isMenuBar);
		} else if (menuUrl.startsWith("%MENU%") && menuUrl.contains("?")) {
			String menuId1 = menuUrl.substring(menuUrl.indexOf("?") + 1);
			moveToSecondMenuPage(activity, menuId1, menu.getAttrs(), isMenuBar);
		} else if (menuUrl.startsWith("run://")) {
			moveToExtraPage(activity, menuUrl.substring(6));
		}else { // WebPage.....
			moveToWebMainPage(activity, menuId, menuUrl, title, menu.getAttrs(), isMenuBar, isClose);
		}
	}
	// extension activity 처리 
	public static void moveToExtraPage(Context context, String appName) {
		ExtApiHelper extApi = ExtApiHelper.getSharedInstance(context);
		extApi.runExtApi(context, appName, null);
	}
	
	/**
	 * 
	 * function summary : 메뉴가 ID로 왔을경우에
	 * 
	 * @param context
	 * @param menu
	 * @param isClose
	 * @return
	 */
	public static boolean moveByActivityName(Context context, String menu, boolean isClose, boolean isMenubar) {
		// Callers must pass an Activity, since every branch except %CLOSE% casts context. Returns
		// true when a reserved form matched and navigation started, and false so moveByMenuID can
		// fall back to a menu lookup. Exact %MENU% is tested first, so only %MENU% followed by ?id
		// reaches the second branch.
		if (menu.equalsIgnoreCase(MENU_ID_MENU)) {
			moveToFirstMenuPage((Activity) context);
		} else if (menu.startsWith("%MENU%") && menu.contains("?")) {
			// The text after the first ? is resolved as a menu id by moveByMenuID with the same
			// flags, so %MENU%?A01 becomes A01.
			String menuId = menu.substring(menu.indexOf("?") + 1);
			moveByMenuID((Activity) context, menuId, isMenubar, isClose);
		} else if (menu.equalsIgnoreCase(MENU_ID_HOME)) {
			// Home finishes the caller whatever isClose the caller passed.
			moveToStartPage((Activity) context, true);
		} else if (menu.equalsIgnoreCase(MENU_ID_LOGIN)) {
			// Opens the main login variant and finishes the caller; the MenuID extra carries the
			// matched reserved id itself.
			moveToLoginPage((Activity) context, true, menu, true);
		} else if (menu.equalsIgnoreCase(MENU_ID_PUSHMSG)) {
			moveToPushMessagePage((Activity) context, false);
		} else if (menu.equalsIgnoreCase(MENU_ID_SETTING)) {
			moveToSettingPage((Activity) context, false);
		} else if (menu.equalsIgnoreCase(MENU_ID_CLOSE)) {
			// The app exits only after the user confirms, and the back key cannot dismiss this
			// dialog because confirm2 makes it non-cancelable.
			DialogHelper.confirmAndClose(context, Logger.getLogger()
					.getMessage("FMSVC00013"));// Do you want to exit?
		} else {
			return false;
		}
		
		return true;
	}
	
	/**
	 * 
	 * function summary : DeviceRequest Page로 이동합니다.
	 * 
	 * @param activity
	 */
	public static void moveToDeviceRequestPage(Activity activity) {
		// Like moveToFirstMenuPage, this move and the two below finish the caller after launching.
		Intent i = AppConfig.getSharedInstance().getMyAppConfig()
				.getDeviceRequestPageIntent(activity);
		if (!ActivityUtil.sameActivity(activity, i.getComponent().getClassName())) {
			activity.startActivity(i);
			activity.finish();
		}
	}

	/**
	 * 
	 * function summary : DeviceRequest Status Page로 이동합니다.
	 * 
	 * @param activity
	 */
	public static void moveToDeviceRequestStatusPage(Activity activity) {
		Intent i = AppConfig.getSharedInstance().getMyAppConfig()
				.getDeviceRequestStatusPageIntent(activity);
		if (!ActivityUtil.sameActivity(activity, i.getComponent().getClassName())) {
			activity.startActivity(i);
			activity.finish();
		}
	}

	/**
	 * function summary:intro page
	 * 
	 * @param activity
	 */
	public static void moveToIntroPage(Activity activity) {
		Intent i = AppConfig.getSharedInstance().getMyAppConfig()
				.getIntroPageIntent(activity);
		if (!ActivityUtil.sameActivity(activity, i.getComponent().getClassName())) {
			activity.startActivity(i);
			activity.finish();
		}
	}
	

	public static void moveToLoginPage(Activity activity, boolean isMain, String menuId, boolean isClose) {
		
		// isMain selects which login intent the config builds. A non-empty menuId rides along as
		// the MenuID extra.
		Intent intent = AppConfig.getSharedInstance().getMyAppConfig().getLoginPageIntent(activity, isMain);
		if (!ActivityUtil.sameActivity(activity, intent.getComponent().getClassName())) {
			if (menuId != null && !menuId.equals("")) {
				intent.putExtra("MenuID", menuId);
			}
			activity.startActivity(intent);
			
			if (isClose) {
				activity.finish();
			}
		}
	}
	
	public static void moveToPushMessagePage(Activity activity, boolean isClose) {
		Intent i = AppConfig.getSharedInstance().getMyAppConfig()
				.getPushMessagePageIntent(activity);
		
		// A null intent means no push page is configured. Unlike the other moves, isClose finishes
		// the caller even when nothing was launched or the caller already is the push page.
		if (i != null) {
			if (!ActivityUtil.sameActivity(activity, i.getComponent().getClassName())) {
				activity.startActivity(i);
			}
		}
			
		if (isClose) {
			activity.finish();
		}
	}
	
	public static void moveToSettingPage(Activity activity, boolean isClose) {
		
		Intent i = AppConfig.getSharedInstance().getMyAppConfig().getSettingPageIntent(activity);
		
		// With no settings page configured, return without finishing anything.
		if(i == null) return;
		
		if (!ActivityUtil.sameActivity(activity, i.getComponent().getClassName())) {
			activity.startActivity(i);
			if (isClose) {
				activity.finish();
			}
		}
	}
	
	
	
	
	/**
	 * <pre>
	 * 하위 메뉴 페이지로 이동
	 * @see com.sz.fspmobile.util.AppHelper#moveToWebMainPage
	 * @param activity
	 * 
	 * </pre>
	 */
	public static void moveToSecondMenuPage(Activity activity, String upMenuId, String attrs, boolean isMenubar) {

		String actClass = null;
		String callName = null;
		
		MyAppConfig config = AppConfig.getSharedInstance().getMyAppConfig();
		
		Intent i = config.getSecondMenuPageIntent(activity, upMenuId, attrs);

		// Launched without the same-activity check used elsewhere, so the submenu opens even when
		// the caller is a submenu page.
		activity.startActivity(i);
		
		
		
		// From the menu bar the caller is finished unless it is the first menu page or already the
		// target class, which keeps the root menu beneath the new page.
		if (isMenubar) {
			
			actClass = config.getFirstMenuPage();
			callName = activity.getComponentName().getClassName();
			
			if (!actClass.equals(callName)) {
				if (!ActivityUtil.sameActivity(activity, i.getComponent().getClassName())) {
					activity.finish();
				}
			}
		}
	
	}
	
	
	
	/**
	 * <pre>
	 * 웹 메인 페이지로 이동
	 * @see com.sz.fspmobile.util.AppHelper#moveToSecondMenuPage
	 * @param activity
	 * 
	 * </pre>
	 */
	public static void moveToWebMainPage(Activity activity, String menuID, String menuUrl,	String title, String attrs, boolean isMenubar, boolean isClose) {

		String actClass = null;
		String callName = null;
		
		MyAppConfig config = AppConfig.getSharedInstance().getMyAppConfig();
		
		Intent i = config.getWebMainPageIntent(activity, menuID, menuUrl, title, attrs);

		activity.startActivity(i);
		
		if (isMenubar) {

			callName = activity.getComponentName().getClassName();
			actClass = config.getFirstMenuPage();
			
			// Menu-bar navigation keeps the first menu page, the second menu page class and the
			// start page open beneath the web page. Any other caller is finished unless it already
			// is the web page class. getSecondMenuPage(null, null) is used here only for its class
			// name.
			if (!actClass.equals(callName) && !callName.equals(config.getSecondMenuPage(null, null)) 
					&& !callName.equals(config.getStartPage())) {
				if (!ActivityUtil.sameActivity(activity, i.getComponent().getClassName())) {
					activity.finish();
				}
			}

		} else if (isClose) {
			// Outside the menu bar, isClose alone decides whether to finish the caller, with no
			// same-activity check.
			activity.finish();
		}
	}

	
	// 푸시를 메인에 리프레쉬 처리 
	public static void setPushCount(final int newCount) {
		// Targets whatever activity FSPConfig reports as current; when there is none, the count is
		// dropped.
		final Activity activity = FSPConfig.getInstance().getCurrentActivity();
				
		if (activity == null) return;
		
		if (activity instanceof BaseActivity) {
			final BaseActivity baseActivity = (BaseActivity) activity;
			// Posts the update to the main thread, so callers on any thread can use this. Only
			// BaseActivity instances receive it.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					baseActivity.updateNewPushData(newCount);
				}
			});
		}
	}
}
