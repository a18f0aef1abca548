/*
 * Serves app configuration as a lazily created singleton. Most values are read straight from the
 * Application's string resources. HTTP timeouts and encoding first consult FSPConfig's
 * ServerConfig. A few keys (push version, menubar flag, generic getString) are resolved by
 * resource field name through reflection and cached in valueMap. getSharedInstance needs
 * FSPConfig.getInstance() to be non-null, because it copies its Application and registers the
 * instance so dispose can drop the singleton. The MyAppConfig and push manager plug-ins are
 * instantiated reflectively by class name, with built-in defaults as the fallback.
 */
package com.sz.fspmobile.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sz.fspmobile.Disposable;
import com.sz.fspmobile.R;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.interfaces.DefaultMyAppConfig;
import com.sz.fspmobile.interfaces.MyAppConfig;
import com.sz.fspmobile.interfaces.MyPushNotificationManager;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.push.PushMessageNotification;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.FSPEnvironment;
import com.sz.fspmobile.util.ValueHashMap;

import java.io.File;
import java.lang.reflect.Field;
import java.util.UUID;

public class AppConfig implements Disposable {

	/**
	 * Prefs file and key where a randomly generated device id is stored; Android ID and telephony
	 * ids are never written here.
	 */
	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";
	
	/**
	 * These keys serve both as string resource field names for getResourceId and as cache keys in
	 * valueMap.
	 */
	public static final String KEY_PHONE_NUMBER = "fsp_phoneNumber";
	public static final String KEY_PUSH_VER = "fsp_pushVersion";
	public static final String KEY_USE_MENUBAR = "fsp_useMenubar";
	
	
	/**
	 * Possible results of getPushVersion; "G" is also what it returns when the resource field does
	 * not exist.
	 */
	public static final String PUSH_VER_GCM  = "G";
	public static final String PUSH_VER_PLAY = "P";
	public static final String PUSH_VER_FCM  = "F";
	
	/**
	 * Cleared by dispose, so the next getSharedInstance builds a fresh object with an empty
	 * valueMap and no cached plug-ins.
	 */
	private static AppConfig sharedInstance = null;

	private MyPushNotificationManager mPushManager = null;
	/* device unique id (uuid) */
	private static String uuid;
	private String serverID = null;
	
	private Application application;
	
	private MyAppConfig myAppConfig = null;
	
	/**
	 * Cache of resource strings keyed by resource field name, filled by getPhoneNumber,
	 * isDefaultUseMenubar, getPushVersion and getString; nothing in this class removes entries.
	 */
	private ValueHashMap valueMap = null;
	private AppConfig(){
		valueMap = new ValueHashMap(20);
	}
	/**
	 * Reads the class name from fsp_myConfigName, creates it with its no-arg constructor and
	 * caches it. An empty name, or a class that cannot be found or instantiated, yields
	 * DefaultMyAppConfig. Only those three exceptions are caught, so a class that does not
	 * implement MyAppConfig surfaces as ClassCastException.
	 */
	public MyAppConfig getMyAppConfig(){
		if( myAppConfig == null ){
			String clsName = application.getString(R.string.fsp_myConfigName);
			if( clsName != null && !clsName.equals("") ){
				try{
					Class<?> cls = Class.forName( clsName );
					myAppConfig = (MyAppConfig)cls.newInstance();
				}catch(ClassNotFoundException | InstantiationException | IllegalAccessException ex ){
					myAppConfig = new DefaultMyAppConfig();
				}
			}else{
				myAppConfig = new DefaultMyAppConfig();
			}
		}
		return myAppConfig;
	}
	
	public String getServerID(){
		return this.serverID;
	}
	public void setServerID( String serverID ){
		this.serverID = serverID;
	}
	/**
	 * Only serverID and the static reference are reset; the static device uuid survives.
	 */
	public void dispose(){
		this.serverID = null;
		AppConfig.sharedInstance = null;		
	}
	
    /**
     * Throws IllegalArgumentException when FSPConfig has no instance yet, so FSPConfig must be
     * initialized before the first call.
     */
    public static AppConfig getSharedInstance(){
    	if( sharedInstance==null ){
    		FSPConfig fspMobile = FSPConfig.getInstance();
    		if( fspMobile ==null ) throw new IllegalArgumentException("FSPConfig.getInatance() is null.");
    		
    		sharedInstance = new AppConfig();
    		sharedInstance.application = fspMobile.getApplication();
    		
    		// 자원 해제 등록 
    		fspMobile.addResource(sharedInstance);
    	}
    	return sharedInstance;
    }

    /**
     * Resolves a string resource id from its field name by reflecting on the "string" class
     * supplied by FSPConfig's resource helper. getInt ignores its argument for a static field.
     * Returns -1 when that class is unavailable, the field is absent or reading it throws, since
     * every Throwable is swallowed.
     */
    private int getResourceId(String str_id)
	{
		int ret_id = -1;
		Class<?> cResource = FSPConfig.getInstance().getResourceHelper().getResourceClass("string");
		
		if (cResource == null) return (ret_id);
		
		try
		{
			Field res_id = cResource.getDeclaredField(str_id);
			
			if (res_id != null)
				ret_id = res_id.getInt(cResource);
		}
		catch (Throwable e) {}
		
		return (ret_id);
	}
	
	public String getStartServerURL(){
		return application.getString( R.string.fsp_startUrl );
	}
	public String getSiteKey(){
		return application.getPackageName();
	}
    public String getAppName()
    {
    	return application.getString(R.string.fsp_appName);
    }
    public String getAppVersion()
    {
    	return application.getString( R.string.fsp_appVersion );
    }
    
    /**
     * Result is in milliseconds. Precedence: a positive server value in seconds, then the
     * fsp_httpTimeout resource, then 60 s. Example: server 0 and resource "30" gives 30000;
     * resource "abc" gives 60000.
     */
    public int getHttpTimeOut(){
    	ServerConfig svcConfig = FSPConfig.getInstance().getServerConfig();
    	if( svcConfig != null ){
	    	int svc = svcConfig.getHttpTimeOut();
	    	if( svc > 0 ){
	    		return (svc * 1000);
	    	}    		
    	}
    	String timeOutText = application.getResources().getString( R.string.fsp_httpTimeout );
    	int timeOut = -1;
    	try{
	    	timeOut = Integer.parseInt( timeOutText );
    	}catch (NumberFormatException e) {
		}
    	// -1 is the "not set" marker, so a resource value of "-1" also falls back to 60000 ms.
    	if( timeOut == -1 ){
    		timeOut = (60 * 1000);
    	}else{
    		timeOut = (timeOut * 1000);
    	}
    	return timeOut;
    }
    /**
     * Same precedence and millisecond conversion as getHttpTimeOut, but uses the read-timeout
     * server value and the fsp_httpReadTimeout resource.
     */
    public int getHttpReadTimeOut(){
    	ServerConfig svcConfig = FSPConfig.getInstance().getServerConfig();
    	if( svcConfig != null ){
	    	int svc = svcConfig.getHttpReadTimeOut();
	    	if( svc > 0 ){
	    		return (svc * 1000);
	    	}
    	}
    	String timeOutText = application.getResources().getString( R.string.fsp_httpReadTimeout );
    	int timeOut = -1;
    	try{
	    	timeOut = Integer.parseInt( timeOutText );
    	}catch (NumberFormatException e) {
		}
    	if( timeOut == -1 ){
    		timeOut = (60 * 1000);
    	}else{
    		timeOut = (timeOut * 1000);
    	}
    	return timeOut;
    }
    
    /**
     * A non-empty server encoding wins; otherwise the fsp_httpEncoding resource is used.
     */
    public String getHttpEncoding(){
    	ServerConfig svcConfig = FSPConfig.getInstance().getServerConfig();
    	if( svcConfig != null ){
    		String svcEncoding = svcConfig.getHttpEncoding();
    		if( !svcEncoding.equals("") ){
    			return svcEncoding;
    		}
    	}
    	return application.getString( R.string.fsp_httpEncoding );
    }
    /**
     * An unparsable value, or a literal -1, yields version 1.
     */
    public int getDatabaseVersion(){
    	String verText = application.getResources().getString(R.string.fsp_dbVersion);
    	int ver = -1;
    	try{
    		ver = Integer.parseInt(verText);
    	}catch (NumberFormatException e) {
		}
    	if( ver == -1 ) { ver = 1; }
    	return ver;
    }
    public String getExternalFilePath(){
  
    	return FSPEnvironment.getFilePath(application);  	    	
    }
    /**
     * Returns the path with a trailing slash and creates the directory when missing; the result of
     * mkdirs is not checked.
     */
    public String getMenuSavePath(){
    	StringBuffer buf = new StringBuffer(FSPEnvironment.getFilePath(application));
    	buf.append("/menu/");
    	String filePath = buf.toString();
    	File f = new File(filePath);
    	if( !f.exists() ){
    		f.mkdirs();
    	}
    	return filePath;
    }


	public String getDeviceOSVersion() {
		return Build.VERSION.RELEASE;
	}
	
	
	public String getSDKVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}


	public String getDeviceProductName() {
		return Build.PRODUCT;
	}


	public String getDeviceModel() {
		return Build.MODEL;
	}


	/**
	 * uuid is static, so the first resolved value is shared by every AppConfig instance for the
	 * life of the process.
	 */
	public String getDeviceUuid() {
		if( uuid == null ){
			 makeUUID( application );
		}
		return uuid;
	}	
	
	 /**
	  * Double-checked locking on AppConfig.class keeps resolution to one thread. Order: stored
	  * prefs id, Android ID (unless null or the excluded constant), telephony device id, random
	  * UUID. Only the random UUID is persisted, so the other sources are read again in each new
	  * process.
	  */
	 private void makeUUID( Context context) {
	        if( uuid == null ) {
	            synchronized (AppConfig.class) {
	                if( uuid == null) {
	                    final SharedPreferences prefs 
	                        = context.getSharedPreferences( PREFS_FILE, Context.MODE_PRIVATE);
	                    final String id 
	                    	= prefs.getString(PREFS_DEVICE_ID, null );
	                    
	                    if (id != null ) {
	                        // Use the ids previously computed and stored in the prefs file
	                        uuid = id;
	                    } else {
	                    	final String androidId = Settings.Secure.getString(
	                    			context.getContentResolver(), Settings.Secure.ANDROID_ID);
	                    	
	                        // Use the Android ID unless it's broken, in which case fallback on deviceId,
	                        // unless it's not available, then fallback on a random number which we store
	                        // to a prefs file
	                    	if ( !"9774d56d682e549c".equals(androidId)  && androidId != null ){
	                    		uuid = androidId;
	                    	} else {
	                    		final String deviceId = ((TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE )).getDeviceId();
	                    		if ( deviceId != null ) {
	                    			uuid = deviceId;
	                    		} else {
	                    			uuid = UUID.randomUUID().toString();
	                    			// Persisting keeps the random id stable across launches, and
	                    			// the stored id is then found first; commit writes
	                    			// synchronously.
	                    			prefs.edit().putString( PREFS_DEVICE_ID, uuid ).commit();
	                    		}
	                    	}
	                    }
	                }
	            }
	        }
	    }

	public String getDeviceOSType() {
		return "A";
	}
	
	/**
	 * Uses FSPConfig's Application rather than this.application; "ko" is returned if any step
	 * throws.
	 */
	public String getLang(){
		String lang = "ko";
		try{
			lang = FSPConfig.getInstance().getApplication().getResources().getConfiguration().locale.getLanguage();
		}catch(Exception ignore){
			
		}
		return lang;
	}

	public String getPhoneNumber() {
		return getPhoneNumber( true );
	}
	/**
	 * Cached value first. With readSystem false and nothing cached, it returns "" without caching.
	 * Otherwise it caches "", so every later call returns "" whatever the flag.
	 */
	public String getPhoneNumber( boolean readSystem ){
		String number = valueMap.getString(KEY_PHONE_NUMBER);
		if( number != null ){
			return number;
		}
		if( !readSystem ) {
			return "";
		}
		number = ""; 
		valueMap.put( KEY_PHONE_NUMBER, number );
		return number;
		
	}


	public String getDeviceRequestURL() {
		return application.getString( R.string.fsp_deviceReqUrl );
	}

	public String getDeviceRequestStatusURL() {
		return application.getString( R.string.fsp_deviceReqStatusUrl );
	}
	
	/**
	 * Boolean.valueOf is true only for "true", ignoring case; any other text gives false. The same
	 * holds for the similar flag methods below.
	 */
	public boolean isAppUsePush(){
    	String usePush = application.getString(R.string.fsp_usePush);
    	if( usePush != null ){
    		return Boolean.valueOf(usePush).booleanValue();
    	}    		
    	return false;
	}
	public boolean isUseOffline(){
    	String use = application.getString(R.string.fsp_useOffline);
    	if( use != null ){
    		return Boolean.valueOf(use).booleanValue();
    	}    		
    	return false;		
	}
	public boolean isUseIntroSimple(){
    	String use = application.getString(R.string.fsp_introSimple);
    	if( use != null ){
    		return Boolean.valueOf(use).booleanValue();
    	}    		
    	return false;	    	
	}
	public String getC2dmID(){
		return application.getString(R.string.fsp_c2dmID);
	}
	public String getPushMessageClassName(){
		return application.getString(R.string.fsp_pushManagerClassName);
	}


	public String getDeviceAuthType() {
		return application.getString(R.string.fsp_deviceAuthType);
	}	

	
	public static final String DEVICE_AUTH_TYPE_USER_ID = "U";
	public static final String DEVICE_AUTH_TYPE_ALL = "A";


	public String getStartPage() {
		return application.getString(R.string.fsp_startMenuUrl);
	}

	/**
	 * Missing resource: "false" is cached, so the reflective lookup runs at most once per
	 * instance.
	 */
	public boolean isDefaultUseMenubar(){
		String use = valueMap.getString(KEY_USE_MENUBAR);
		if( use != null ){
			return Boolean.valueOf(use).booleanValue();
		}
		int code = getResourceId(KEY_USE_MENUBAR);
		if (code == -1) {
			valueMap.put( KEY_USE_MENUBAR, "false" );
			return false;
		}else{
			String menubarValue = application.getResources().getString(code);
			valueMap.put( KEY_USE_MENUBAR, menubarValue);
			return Boolean.valueOf(menubarValue).booleanValue();
		}
	}	
	public boolean isDefaultUseTitlebar() {
    	String use = application.getString(R.string.fsp_useTitlebar);
    	if( use != null ){
    		return Boolean.valueOf(use).booleanValue();
    	}    		
    	return false;	    	
	}	

	public boolean isDeviceAdmin() {
    	String use = application.getString(R.string.fsp_deviceAdmin);
    	if( use != null ){
    		return Boolean.valueOf(use).booleanValue();
    	}    		
    	return false;	    	
	}	
	public String getLogLevel(){
		return application.getString(R.string.fsp_logLevel);
	}
	
	/**
	 * fsp_pushVersion string id에 맞게 Play, GCM, FCM으로 나눠서 인식한다.
	 * @return : P, G, F
	 */
	public String getPushVersion(){
		// A missing resource field yields "G", which is cached like a real value so later calls
		// skip the reflection.
		String id = valueMap.getString( KEY_PUSH_VER );
		if( id != null ){
			return id;
		}
		int code = getResourceId(KEY_PUSH_VER);
		
		
		if (code == -1){
			id = "G";
		}else{
			id = application.getResources().getString(code);
		}
		valueMap.put( KEY_PUSH_VER, id );
		return id;
	}
	
	/**
	 * Generic cached lookup by resource field name. An unknown key returns null and is not cached,
	 * so each miss repeats the reflection.
	 */
	public String getString( String key ){
		String value = valueMap.getString( key );
		if( value != null ){
			return value;
		}
		int code = getResourceId( key );
		if( code == -1 ){
			return null;
		}
		value = application.getResources().getString(code);
		valueMap.put( key, value );
		return value;
	}
	/**
	 * Cached after the first success. The class name comes from MyAppConfig. A failed load is
	 * logged, and this call, or a missing name, falls back to PushMessageNotification built with
	 * FSPConfig's Application.
	 */
	public MyPushNotificationManager getPushNotificationManager(){
		
		if( mPushManager != null ){
			return mPushManager;
		}
		String pushMsgMgrClassName = AppConfig.getSharedInstance().getMyAppConfig().getPushMessageNotificationClassName();
		if( AppDataUtility.isNotNull( pushMsgMgrClassName ) ){
			Class<?> cls = null;
			try {
				cls = Class.forName( pushMsgMgrClassName );
				mPushManager = (MyPushNotificationManager)cls.newInstance();
			}catch (Throwable ignored) {
				Logger.getLogger().writeException( "AppConfig#getPushNotificationManager", ignored );
				mPushManager = null;
			}
		}
		if (mPushManager == null) {
			mPushManager = new PushMessageNotification(FSPConfig.getInstance().getApplication());
		}
		return mPushManager;
	}
}
