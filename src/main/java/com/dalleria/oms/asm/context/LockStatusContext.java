/*
 * Holds a local authentication lock state and moves it between JSON, through the shared Gson
 * instance, and an Android Bundle that stores every value as a string. The state is a limit
 * target, a fail type, allowed and current fail counts, a lock status and two time strings. The
 * PROTOCOL constants name the Bundle keys and spell the same text as the fields. A static
 * unscrambler, unrelated to the fields, sits alongside.
 */
package com.dalleria.oms.asm.context;

import android.os.Bundle;

import com.dalleria.oms.asm.utility.GsonHolder;

public class LockStatusContext {
	private int limitTarget;
	private int localFailType;
	private int localFailAllowCnt;
	private int localFailCnt;
	private int lockStatus;
	private String lockDt;
	private String localFailLockTime;
	
	public static final String PROTOCOL_LIMITTARGET = "limitTarget";
	public static final String PROTOCOL_LOCALFAILTYPE = "localFailType";
	public static final String PROTOCOL_LOCALFAILALLOWCNT = "localFailAllowCnt";
	public static final String PROTOCOL_LOCALFAILCNT = "localFailCnt";
	public static final String PROTOCOL_LOCKSTATUS ="lockStatus";
	public static final String PROTOCOL_LOCKDT = "lockDt";
	public static final String PROTOCOL_LOCALFAILLOCKTIME = "localFailLockTime";
	
	public LockStatusContext(){
		limitTarget = 0;
		// Unset values start at -1, and the time strings start at "0". A Bundle from a fresh
		// instance therefore carries, for example, localFailCnt "-1" and lockDt "0" rather than
		// missing keys.
		localFailType = -1;
		localFailAllowCnt = -1;
		localFailCnt = -1;
		lockStatus = -1;
		lockDt = "0";
		localFailLockTime = "0";
	}
	
	public void setLimitTarget(int target){
		this.limitTarget = target;
	}
	
	public int getLimitTarget(){
		return this.limitTarget;
	}
	
	public void setLocalFailType(int type){
		this.localFailType = type;
	}
	
	public int getLocalFailType(){
		return this.localFailType;
	}
	
	public void setLocalFailAllowCnt(int cnt){
		this.localFailAllowCnt = cnt;
	}
	
	public int getLocalFailAllowCnt(){
		return this.localFailAllowCnt;
	}
	
	public void setLocalFailCnt(int cnt){
		this.localFailCnt = cnt;
	}
	
	public int getLocalFailCnt(){
		return this.localFailCnt;
	}
	
	public void setLockStatus(int status){
		this.lockStatus = status;
	}
	
	public int getLockStatus(){
		return this.lockStatus;
	}
	
	public void setLockDt(String dt){
		this.lockDt = dt;
	}
	
	public String getLockDt(){
		return this.lockDt;
	}
	
	public void setLocalFailLockTime(String time){
		this.localFailLockTime = time;
	}
	
	public String getLocalFailLockTime(){
		return this.localFailLockTime;
	}
	
	public String toJSON(){
		return GsonHolder.gson.toJson(this);
	}
	
	public static LockStatusContext fromJSON(String json) {
		return GsonHolder.gson.fromJson(json, LockStatusContext.class);
	}
	
	/**
	 * Writes the lock status values into the given Bundle, creating one if null.
	 */
	public Bundle toBundle(Bundle r){
		// A caller's Bundle is filled in place and returned, keeping its other entries and
		// overwriting these seven keys.
		if(r == null)
			r = new Bundle();
		
		// Ints are written as strings, so a reader must parse them back. lockDt and
		// localFailLockTime pass through unchanged and are null if they were set to null.
		r.putString(PROTOCOL_LIMITTARGET, String.valueOf(limitTarget));
		r.putString(PROTOCOL_LOCALFAILTYPE, String.valueOf(localFailType));
		r.putString(PROTOCOL_LOCALFAILALLOWCNT, String.valueOf(localFailAllowCnt));
		r.putString(PROTOCOL_LOCALFAILCNT, String.valueOf(localFailCnt));
		r.putString(PROTOCOL_LOCKSTATUS, String.valueOf(lockStatus));
		r.putString(PROTOCOL_LOCKDT, lockDt);
		r.putString(PROTOCOL_LOCALFAILLOCKTIME, localFailLockTime);
		return r;
	}

	
	/**
	 * Decodes a string by XOR-ing its characters from the end,
	 * alternately with 0x06 and 0x3D.
	 */
	public static String unscrambleString(String scrambled) {
		
		char[] unscrambled = new char[scrambled.length()];
		// Uses the same backward pairing as FailAuthContext but with other masks: for length 4,
		// indexes 3 and 1 get 0x06, and indexes 2 and 0 get 0x3D. A null argument throws
		// NullPointerException at length().
		for (int i = scrambled.length()-1; i >= 0; --i) {
			unscrambled[i] = (char) (scrambled.charAt(i) ^ 0x06);
			if (--i < 0)
				break;
			unscrambled[i] = (char) (scrambled.charAt(i) ^ 0x3D);
		}
		return new String(unscrambled);

	}

	public static String decode(String s) { return unscrambleString(s); }
}
