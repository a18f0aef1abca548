/*
 * Wraps the logged-in user's data as a JSONObject and exposes it through string accessors that
 * return "" rather than fail. Creating an FSPUser makes it the static current user read by isLogin
 * and getUser and cleared by remove; the String constructor does so only when the JSON parses.
 * getSessionString produces "packageName|ciphertext", encrypting the JSON with the server AES
 * master key, or with the package name when no key is set.
 */
package com.sz.fspmobile.config;

import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.util.AESHelper;
import com.sz.fspmobile.util.AppDataUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FSPUser implements Serializable{
	/**
	 * Transient: a deserialized copy keeps change and sessionKey but has a null json, so getters
	 * return "" and setString does nothing.
	 */
	private transient JSONObject json;
	private transient static FSPUser loginUserData;
	private boolean change = false;
	private String sessionKey;
	
	/**
	 * Invalid JSON leaves json null and the previous current user unchanged.
	 */
	public FSPUser(String json){
		JSONObject obj;
		try {
			obj = new JSONObject(json);
			setJson(obj);
			loginUserData = this;	
		} catch (JSONException ignored) {}

	}
	public FSPUser(JSONObject json){
		setJson(json);
		FSPUser.loginUserData = this;
	}
	protected void setJson(JSONObject json){
		this.json = json;
	}
	public void setSessingID(String sessionId){
		this.sessionKey = sessionId;
	}
	public String getSessionId(){
		return sessionKey;
	}
	public static boolean isLogin(){
		return FSPUser.loginUserData != null;
	}
	public static FSPUser getUser(){
		return FSPUser.loginUserData;
	}
	
	public boolean isChange(){
		return change;
	}
	public void setChange(boolean change){
		this.change = change;
	}
	public String getUserID(){
		return this.getString("USER_ID");
	}
	public String getUserName(){
		return this.getString("USER_NAME");
	}
	public String getOrgID(){
		return this.getString("DEPT_CODE");
	}
	public String getOrgName(){
		return this.getString("DEPT_NAME");
	}

	/**
	 * A null json or a missing key yields "" rather than an exception or null.
	 */
	public String getString( String key ){
		if(this.json==null) return "";
		String obj;
		try {
			obj = this.json.getString(key);
		} catch (JSONException ignored) {
			return "";
		}
		if( obj == null){
			return "";
		}
		return obj;
	}
	public void setString( String key, String value ){
		if(this.json==null)	return;
		try {
			this.json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Any exception, including a missing ServerConfig, is logged and "" is returned.
	 */
	public String getSessionString(){
		try{
			String sessionData = this.toJsonString();
			String appId = AppConfig.getSharedInstance().getSiteKey();
			String aesKey = FSPConfig.getInstance().getServerConfig().getAESMasterKey();
			String key;
			if( AppDataUtility.isNotNull(aesKey) ){
				key = aesKey;
			}else{
				key = appId;
			}
			sessionData = AESHelper.encrypt(key, sessionData);
			return appId + "|" + sessionData;			
		}catch( Exception ex ){
			Logger.getLogger().writeException("#make failed session string#",ex);
		}
		return "";
	}
	public String toJsonString() {
		if( json == null ) return "";
		return json.toString();
	}
	/**
	 * Clears the static current user regardless of whether it is this instance.
	 */
	public void remove() {
		FSPUser.loginUserData = null;
	}

}
