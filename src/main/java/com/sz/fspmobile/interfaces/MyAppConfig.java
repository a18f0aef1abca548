package com.sz.fspmobile.interfaces;

import android.content.Context;
import android.content.Intent;

/**
 * Page routing hooks for the app. Most pages come as a pair: a class-name getter and an intent
 * getter built from it. In the default implementation, a null name for the setting, screen lock or
 * push message page means that page does not exist, and its intent getter returns null, so callers
 * must check before starting it. The notice popup intent is also null when its name is null or
 * empty or its class is not found.
 */
public interface MyAppConfig {
	/**
	 * Start Page
	 * @return Class name
	 */
	public String getStartPage();
	/**
	 * Start Page Intent
	 * @param context
	 * @return Intent
	 */
	public Intent getStartPageIntent(Context context);
	
	/**
	 * Notice Display Page
	 * @return Class Name
	 */
	public String getNoticePopupPage();
	
	/**
	 * Notice Popup Intent
	 * @param context
	 * @return
	 */
	public Intent getNoticePopupPageIntent(Context context);
	
	/**
	 * These keys are shared between the code that builds intents and the activities that read
	 * them. Renaming a value breaks intents that are already in flight. The value under
	 * INTENT_KEY_MAIN is the string "Y" or "N".
	 */
	public String INTENT_KEY_MAIN = "isMain";
	public String INTENT_KEY_UP_MENU_ID = "UpMenuID";
	public String INTENT_KEY_MENU_ID = "MenuID";
	/**
	 * This key holds menu attributes such as "cache=n", taken from the text after "|" in a
	 * configured URL.
	 */
	public String INTENT_KEY_ATTRS = "MenuAttrs";
	/**
	 * Holds the target URL for the web main frame. The intent builder always puts it, even when it
	 * is null.
	 */
	public String INTENT_KEY_MENU_URL = "MenuUrl";
	public String INTENT_KEY_MENU_NAME = "MenuName";
	public String INTENT_KEY_IS_MENUBAR = "isMenuBar";
	
	/**
	 * Use Title Bar
	 * @param menuId Menu ID
	 * @return 타이틀바사용 여부
	 */
	public boolean isUseTitleBar(String menuId);
	
	/**
	 * Use Menu Bar
	 * @param menuId Menu ID
	 * @return 메뉴바 사용 여부
	 */
	public boolean isUseMenuBar(String menuId);
	
	/**
	 * First Page
	 * @return Class Name
	 */
	public String getFirstMenuPage();
	
	/**
	 * First Page Intent
	 * @param context
	 * @return Intent
	 */
	public Intent getFirstMenuPageIntent(Context context);
	
	/**
	 * Second Page
	 * @param upMenuId Up Menu ID
	 * @param menuAttr Menu Attribute
	 * @return Class Name
	 */
	public String getSecondMenuPage(String upMenuId, String menuAttr);
	
	/**
	 * Second Page Intent
	 * @param context Context
	 * @param upMenuId Up Menu ID
	 * @param menuAttr Menu Attribute
	 * @return Intent
	 */
	public Intent getSecondMenuPageIntent(Context context, String upMenuId, String menuAttr);
	
	/**
	 * Login Page
	 * @param isMain
	 * @return Class Name
	 */
	public String getLoginPage(boolean isMain);
	
	/**
	 * Login Page Intent
	 * @param context Context
	 * @param isMain
	 * @return Intent
	 */
	public Intent getLoginPageIntent(Context context, boolean isMain);
	
	/**
	 * Intro Page
	 * @return Class Name
	 */
	public String getIntroPage();
	
	/**
	 * Intro Page Intent
	 * @param context Context
	 * @return Intent
	 */
	public Intent getIntroPageIntent(Context context);
	
	/**
	 * Device Regist Page
	 * @return Class Name
	 */
	public String getDeviceRequestPage();
	
	/**
	 * Device Regist Page Intent
	 * @param context Context
	 * @return Intent
	 */
	public Intent getDeviceRequestPageIntent(Context context);
	
	/**
	 * Device Regist Status Page
	 * @return Class Name
	 */
	public String getDeviceRequestStatusPage();
	
	/**
	 * Device Regist Status Page Intent
	 * @param context Context
	 * @return Intent
	 */
	public Intent getDeviceRequestStatusPageIntent(Context context);
	
	/**
	 * Setting Page
	 * @return Class Name
	 */
	public String getSettingPage();
	
	/**
	 * Setting Page Intent
	 * @param context Context
	 * @return Intent
	 */
	public Intent getSettingPageIntent(Context context);
	
	/**
	 * Screen Lock Page
	 * @return Class Name
	 */
	public String getScreenLockPage();
	
	/**
	 * Screen Lock Page Intent
	 * @param context Context
	 * @return Intent
	 */
	public Intent getScreenLockPageIntent(Context context);
	
	/**
	 * Push Message Page
	 * @return Class Name
	 */
	public String getPushMessagePage();
	
	/**
	 * Push Message Page Intent
	 * @param context Context
	 * @return Intent
	 */
	public Intent getPushMessagePageIntent(Context context);	

	/**
	 * FSP Web Main Page
	 * @return Class Name
	 */
	public String getWebMainPage();
	
	/**
	 * FSP Web Main Page Intent
	 * @param context     Context
	 * @param menuID      Menu ID
	 * @param menuUrl     Menu URL
	 * @param menuName    Menu Name
	 * @param menuAttrs   Menu Attribute
	 * @return Intent
	 */
	public Intent getWebMainPageIntent(Context context, String menuID, String menuUrl, String menuName, String menuAttrs);
	
	/**
	 * Web View Menu 링크인 경우 링크 URL 재조정
	 * @param menuID
	 * @param menuUrl
	 * @return URL
	 */
	public String getMenuUrl(String menuID, String menuUrl, String menuAttrs);
	
	
	/**
	 * Push Notification Class Name
	 * @return Class Name
	 */
	public String getPushMessageNotificationClassName();
	
	/**
	 * Error Message Convert Interface
	 * @param errorCode Error Code
	 * @param errorMessage Error Message
	 * @param e Throwable
	 * @return Show Error Message 
	 */
	public String getShowErrorMessage(String errorCode, String errorMessage, Throwable e);
	
	/**
	 * Business Exception Interface
	 * @param errorCode Error Code
	 * @param errorMessage Error Message
	 * @return Show Error Message 
	 */
	public String getBusinessErrorMessage(String errorCode, String errorMessage);
}
