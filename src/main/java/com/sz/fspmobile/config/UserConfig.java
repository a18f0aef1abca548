/*
 * Keeps per-user app settings (login data, push and screen-lock options, device and server IDs,
 * offline package times and file lists) in one private SharedPreferences file, reached through a
 * single lazily created instance. Every typed getter and setter goes through getString and
 * setString. setString marks encrypted values with a "^^" prefix, and getString decrypts any value
 * carrying that prefix, using the stored device ID as the AES password. Because of that, the
 * device ID itself is always written as plain text, and values written while it is empty stay
 * unencrypted.
 */
package com.sz.fspmobile.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.sz.fspmobile.Disposable;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.util.AESHelper;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.StringOperator;

/**
 * user config.
 * Values are stored in SharedPreferences; all keys except deviceID are
 * encrypted with the device ID as password.
 */

public class UserConfig implements Disposable {
	private static UserConfig sharedInstance = null;

	// "*" encrypts every key, otherwise a comma-separated list of keys to encrypt
	private static String ENC_KEY = "*";
	
	/**
	 * When true, each setString and remove commits its own edit at once; setAllCommitMode turns
	 * this off and commitAll turns it back on.
	 */
	private boolean isAutoCommit = true;	
	private SharedPreferences sharedPreference;
	
	private UserConfig(){
		FSPConfig fspMobile = FSPConfig.getInstance();
		Context context = fspMobile.getApplication();
		fspMobile.addResource(this);
		// The app name becomes the preference file name, e.g. "My.App" turns into "My_App" and the
		// file "My_App_Pref".
		String fileName = AppConfig.getSharedInstance().getAppName();
		// characters not allowed in a preference file name
		String[] special = {"\\", "/", ":", "*", "?", "\"", "'", "<", ">", "|", "."};
		for(String s : special){
			fileName = StringOperator.replaceString(fileName, s, "_");
		}
		sharedPreference = context.getSharedPreferences (fileName + "_Pref", Context.MODE_PRIVATE);
	}

	private SharedPreferences.Editor getEditor(){
		return sharedPreference.edit();
	}
	
	private SharedPreferences getSharedPreference(){
		return sharedPreference;
	}
	
	/**
	 * Created on the first call, so FSPConfig's application and AppConfig's app name must already
	 * be available by then.
	 */
	public static UserConfig getSharedInstance(){
		if (sharedInstance == null){
			sharedInstance = new UserConfig();
		}
		return sharedInstance;
	}
	//get current app version, if current app update, this app version will update
	public String getCurrentAppVersion(){
		// Falls back to the version reported by AppConfig while nothing is stored under
		// CurrentAppVersion.
		return this.getString("CurrentAppVersion", AppConfig.getSharedInstance().getAppVersion());
	}
	
	public String getString(String key, String defValue) {
		SharedPreferences p = getSharedPreference();
		// Values are decrypted only if they start with "^^", so plain and encrypted entries can
		// sit side by side in one file.
		String v = p.getString(key, defValue);
		return getDecryptString(v);
	}

	public void setString(String key, String value) {
		SharedPreferences.Editor editor = getEditor();
		
		// deviceID is checked first so that it is never encrypted, even when ENC_KEY is "*".
		if (key.equals("deviceID")){
			// the device ID is the encryption password, so it is stored as is
			editor.putString(key, value);
		} else if(ENC_KEY.equals("*") || ENC_KEY.indexOf(key + ",") != -1){
			editor.putString(key, getEncryptString(value));
		} else {
			editor.putString(key, value);
		}

		if (isAutoCommit) {
			editor.commit();
		}
	}

	public void remove(String key) {
		SharedPreferences.Editor editor = getEditor();
		
		editor.remove(key);
		
		if (isAutoCommit) {
			editor.commit();
		}
	}

	public void setAllCommitMode() {
		isAutoCommit = false;
	}

	public void commitAll() {
		if (!isAutoCommit) {
			getEditor().commit();
		}
		
		isAutoCommit = true;
	}	

	// boolean
	public boolean getBoolean(String key, String defValue) {
		SharedPreferences p = getSharedPreference();
		// Booleans are kept as strings; Boolean.valueOf gives true only for "true" in any letter
		// case, so a missing key with default "false", or a value that could not be decrypted,
		// reads as false.
		String v = getDecryptString(p.getString(key, defValue));

		return Boolean.valueOf(v);
	}
	
	public boolean isUseAutoLogin() {
		return getBoolean("useAutoLogin", "false");
	}
	
	public boolean isAutoLogin() {
		// Auto login applies only when the option is on, a user ID and a password are both stored,
		// and no user is logged in yet.
		return isUseAutoLogin()
				&& AppDataUtility.isNotNull(getUserId())
				&& AppDataUtility.isNotNull(getPassword())
				&& !FSPUser.isLogin();
	}
	
	public void setUseAutoLogin(boolean isAuto) {
		setString("useAutoLogin", String.valueOf(isAuto));
	}
	
	private String getDecryptString(String str) {
		if (str == null) {
			return str;
		}

		// On a decryption error the marked string is returned as stored, prefix included.
		if (str.startsWith("^^")) {
			try {
				// use deviceId as password
				str = AESHelper.decrypt(getDeviceID(), str.substring(2));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return str;
	}
	
	private String getEncryptString(String str) {
		// Null and empty strings come back unchanged, so they are stored without the marker.
		if (str == null || str.length() == 0) {
			return str;
		}

		//add check deviceID, when deviceID is not value, not encrypt, 
		//because when get uuid error, and encrypt szValue again, and then will compare error
		String deviceId = getDeviceID();
		// With an empty device ID, or when encryption throws, the value is returned as given and
		// saved as plain text.
		if (!deviceId.equals("")){
			try {
				StringBuffer buf = new StringBuffer();

				// The two-character marker lets getDecryptString tell encrypted from plain values,
				// e.g. "abc" is stored as "^^" followed by the AES output.
				buf.append("^^");
				buf.append(AESHelper.encrypt(getDeviceID(), str));

				return buf.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return str;
	}
	
	// userId, String
	public String getUserId() {
		return getString("userId", "");
	}

	public void setUserId(String userId) {
		setString("userId", userId);
	}

	// userPassword, String
	public String getPassword() {
		return getString("pwd", "");
	}

	public void setPassword(String pwd) {
		setString("pwd", pwd);
	}
	
	public String getConfigJson(){
		return this.getString("fsp_configJson", "");
	}
	
	public void setConfigJson(String json){
		setString("fsp_configJson", json);
	}

	public void setPushGroups(String groups){
		setString("pushGroups", groups);
	}
	
	public void setPushTopics(String topics){
		setString("pushTopics", topics);
	}
	
	public String getPushGroups(){
		return getString("pushGroups", "");
	}

	public String getPushTopics(){
		return getString("pushTopics", "");
	}

	// use save userId, boolean
	public boolean isUseSaveUserId() {
		return getBoolean("useSaveUserId", "true");
	}

	public void setUseSaveUserId(boolean useSaveUserId) {
		setString("useSaveUserId", String.valueOf(useSaveUserId));
	}
	
	// use save password, boolean
	public boolean isUseSavePassword() {
		return getBoolean("useSavePwd", "false");
	}

	public void setUseSavePassword(boolean useSavePwd) {
		setString("useSavePwd", String.valueOf(useSavePwd));
	}

	// use push setting, boolean
	public boolean isUsePush() {
		return getBoolean("usePush", "false");
	}

	public void setUsePush(boolean usePush) {
		setString("usePush", String.valueOf(usePush));
	}

	// use push sound setting, boolean
	public boolean isUsePushSound() {
		return getBoolean("usePushSound", "false");
	}

	public void setUsePushSound(boolean usePushSound) {
		setString("usePushSound", String.valueOf(usePushSound));
	}

	// use push vibration setting, boolean
	public boolean isUsePushVibration() {
		return getBoolean("usePushVibration", "true");
	}

	public void setUsePushVibration(boolean usePushVibration) {
		setString("usePushVibration", String.valueOf(usePushVibration));
	}
	
	// use auto logoff setting, boolean
	public boolean isUseAutoLogoff() {
		return getBoolean("useAutoLogoff", "false");
	}

	public void setUseAutoLogoff(boolean useAutoLogoff) {
		setString("useAutoLogoff", String.valueOf(useAutoLogoff));
	}

	// use ScreenLock setting, boolean
	public boolean isUseScreenLock() {
		return getBoolean("useScreenLock", "true");
	}

	public void setUseScreenLock(boolean useScreenLock) {
		setString("useScreenLock", String.valueOf(useScreenLock));
	}

	// seconds use ScreenLock setting, long
	public long getScreenLockSeconds() {
		// Long.valueOf throws NumberFormatException if the stored text is not a whole number.
		return Long.valueOf(getString("screenLockSeconds", "0"));
	}

	public void setScreenLockSeconds(long seconds) {
		setString("screenLockSeconds", String.valueOf(seconds));
	}

	// use ScreenLock password setting, String
	public String getScreenLockPassword() {
		// Returns "000000" until a password has been set.
		return getString("screenLockPassword", "000000");
	}

	public void setScreenLockPassword(String newPassword) {
		setString("screenLockPassword", newPassword);
	}
	
	// deviceID, stored unencrypted
	public String getDeviceID() {
		return getString("deviceID", "");
	}

	public void setDeviceID(String newDeviceID) {
		setString("deviceID", newDeviceID);
	}
	//deviceRequestNo
	public String getDeviceRequestNo(){
		return getString("deviceRequestNo", ""); 
	}

	public void setDeviceRequestNo(String reqNo) {
		setString("deviceRequestNo", reqNo);
	}
	// device request status
	public String getDeviceStatus(){
		return getString("deviceStatus", "");
	}
	public void setDeviceStatus(String status){
		setString("deviceStatus", status);
	}
	// c2dmID
	public String getC2dmID(){
		return getString("c2dmID", ""); 
	}

	public void setC2dmID(String c2cmID){
		setString("c2dmID", c2cmID);
	}
	
	// app version for which the push token was sent
	public String getPushTokenAppVersion(){
		return getString("pushTokenAppVersion", ""); 
	}
	
	public void setPushTokenAppVersion(String appVersion){
		setString("pushTokenAppVersion", appVersion);
	}
	
	//set serverAppID
	public void setServerAppID(String serverAppID) {
		setString("serverAppID", serverAppID);
	}
	public String getServerAppID() {
		return getString("serverAppID", "");
	}
	/**
		设置文件更新时间
	*/
	public void setModifiedTime(String svcID, String fileName, long time) {
		// The key joins the service ID and file name with an underscore, e.g. svcID "S1" and
		// fileName "a.zip" give "S1_a.zip"; the time is kept as its decimal string.
		setString(svcID + "_" + fileName, String.valueOf(time));
	}
	
	public long getModifiedTime(String svcID, String fileName) {
		String t = getString(svcID + "_" + fileName, "0");
		// A missing entry reads as 0; parseLong throws on stored text that is not a number.
		return Long.parseLong(t);
	}
	/**
	设置离线包文件清单
	*/
	public void setZipFileList(String svcID, String fileName, String lists) {
		// Uses the same key as setModifiedTime with "_list" appended, e.g. "S1_a.zip_list", so
		// both entries for one file stay apart.
		setString(svcID + "_" + fileName + "_list", lists);
	}
	
	public String getZipFileList(String svcID, String fileName) {
		return getString(svcID + "_" + fileName + "_list", "");
	}
	
	@Override
	public void dispose() {
		
	}
	
	public void destoryData(){
		SharedPreferences.Editor editor = getEditor();
		// Clears every key, the device ID included, and commits at once whatever the auto-commit
		// mode.
		editor.clear();
		editor.commit();
	}
}
