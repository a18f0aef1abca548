package com.dalleria.touchen.onepass.sdk.context;

import android.os.Bundle;

import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

/**
 * Carries the local-authentication lock state: the allowed and current failure counts, the lock
 * status and the lock times. fromJSON fills it from JSON with JsonHelper.gson and toJSON writes it
 * back. toBundle copies every field as a string into an Android Bundle under the PROTOCOL_ keys.
 */
public class LockStatusContext implements JsonConvertible{
	
	/**
	 * Bundle keys used by toBundle. Each one matches the name of the field it carries.
	 */
	public static final String PROTOCOL_LIMITTARGET 		= "limitTarget";
	public static final String PROTOCOL_LOCALFAILTYPE 		= "localFailType";
	public static final String PROTOCOL_LOCALFAILALLOWCNT 	= "localFailAllowCnt";
	public static final String PROTOCOL_LOCALFAILCNT 		= "localFailCnt";
	public static final String PROTOCOL_LOCKSTATUS 			= "lockStatus";
	public static final String PROTOCOL_LOCKDT 				= "lockDt";
	public static final String PROTOCOL_LOCALFAILLOCKTIME 	= "localFailLockTime";
	
	// limit target
	private int limitTarget;
	// lock type
	private int localFailType = -1;
	// limit count
	private int localFailAllowCnt = -1;
	// current count
	private int localFailCnt = -1;
	// lock status
	private int lockStatus = -1;
	// lock date
	private String lockDt = "0";
	// lock limit time
	private String localFailLockTime = "0";

	
	/**
	 * Unlike the other counters, limitTarget has no initializer, so it defaults to 0 rather than
	 * -1.
	 */
	public void setLimitTarget(int limitTarget){
		this.limitTarget = limitTarget;
	}
	
	public int getLimitTarget(){
		return limitTarget;
	}
	
	public void setLocalFailType(int localFailType){
		this.localFailType = localFailType;
	}
	
	public int getLocalFailType(){
		return localFailType;
	}
	public void setLocalFailAllowCnt(int localFailAllowCnt){
		this.localFailAllowCnt = localFailAllowCnt;
	}
	
	public int getLocalFailAllowCnt(){
		return localFailAllowCnt;
	}
	public void setLocalFailCnt(int localFailCnt){
		this.localFailCnt = localFailCnt;
	}
	
	public int getLocalFailCnt(){
		return localFailCnt;
	}
	public void setLockStatus(int lockStatus){
		this.lockStatus = lockStatus;
	}
	
	public int getLockStatus(){
		return lockStatus;
	}
	
	public void setLockDt(String lockDt){
		this.lockDt = lockDt;
	}
	
	public String getLockDt(){
		return lockDt;
	}
	public void setLocalFailLockTime(String localFailLockTime){
		this.localFailLockTime = localFailLockTime;
	}
	
	public String getLocalFailLockTime(){
		return localFailLockTime;
	}

	@Override
	public String toJSON() {
		return JsonHelper.gson.toJson(this);
	}
	
	/**
	 * Gson runs the no-argument constructor first, so keys missing from the input keep their
	 * defaults: -1 for the counters and status, "0" for the two times.
	 */
	public static LockStatusContext fromJSON(String json){
		return JsonHelper.gson.fromJson(json, LockStatusContext.class);
	}
	
	/**
	 * Writes into the given Bundle, overwriting entries with the same keys, or into a new one when
	 * null is passed, and returns it.
	 */
	public Bundle toBundle(Bundle bundle){
		if(bundle == null){
			bundle = new Bundle();
		}
		
		// Integers are converted with String.valueOf, e.g. an unset lockStatus goes in as "-1".
		bundle.putString(PROTOCOL_LIMITTARGET, String.valueOf(limitTarget));
		bundle.putString(PROTOCOL_LOCALFAILTYPE, String.valueOf(localFailType));
		bundle.putString(PROTOCOL_LOCALFAILALLOWCNT, String.valueOf(localFailAllowCnt));
		bundle.putString(PROTOCOL_LOCALFAILCNT, String.valueOf(localFailCnt));
		bundle.putString(PROTOCOL_LOCKSTATUS, String.valueOf(lockStatus));
		// The string fields are copied as they are, so a null read from JSON is stored as a null
		// string in the Bundle.
		bundle.putString(PROTOCOL_LOCKDT, lockDt);
		bundle.putString(PROTOCOL_LOCALFAILLOCKTIME, localFailLockTime);
		
		return bundle;
	}
	
}
