/*
 * Carries the owner fields hpNum, uName, uBirth, uSex, teleType and foreigner as plain strings.
 * The registration, release, auth and issue request classes nest it as ownerInfo, and toJSON
 * serializes it on its own through the shared Gson instance.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

public class OwnerInfoContext implements JsonConvertible {

	private String hpNum;
	private String uName;
	private String uBirth;
	private String uSex;
	private String teleType;
	private String foreigner;

	public void setHpNum(String hpNum) {
		this.hpNum = hpNum;
	}
	
	public String getHpNum() {
		return this.hpNum;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}
	
	public String getuName() {
		return this.uName;
	}
	
	public void setuBirth(String uBirth) {
		this.uBirth = uBirth;
	}
	
	public String getuBirth() {
		return this.uBirth;
	}
	
	public void setuSex(String uSex) {
		this.uSex = uSex;
	}
	
	public String getuSex() {
		return this.uSex;
	}
	
	public void setTeleType(String teleType) {
		this.teleType = teleType;
	}
	
	public String getTeleType() {
		return this.teleType;
	}
	
	public void setForeigner(String foreigner) {
		this.foreigner = foreigner;
	}
	
	public String getForeigner() {
		return this.foreigner;
	}

	/**
	 * No format or null checks are made, so whatever strings were set are exactly what Gson
	 * receives.
	 */
	public String toJSON() {
		return JsonHelper.gson.toJson(this);
	}

}
