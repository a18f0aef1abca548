/*
 * Builds the body of the "deviceInfoReg" request. init(Context) fills the device fields from
 * SdkInitializer, RaonUtil and SdkConfig, and toJSON or getObject then serialize the object
 * through the shared JsonHelper.gson. init overwrites whatever setters stored earlier in pushId
 * and packageNm. When telephony is enabled it also overwrites hpNum and teleType. A value meant to
 * survive must therefore be set after init. osKind and siteId are never touched by init.
 */
package com.dalleria.touchen.onepass.sdk.context;

import android.content.Context;

import com.dalleria.touchen.onepass.sdk.common.RaonUtil;
import com.dalleria.touchen.onepass.sdk.common.JsonHelper;
import com.dalleria.touchen.onepass.sdk.common.SdkInitializer;
import com.dalleria.touchen.onepass.sdk.state.SdkConfig;

public class DeviceInfoUpdateContext implements  JsonConvertible{
	
	//command
	private String command = "deviceInfoReg";
	// os kind
	private String osKind = "1";
	// device mac address
	private String deviceMac;
	// onepass push id
	private String pushId;
	// package name
	private String packageNm;
	// sdk version
	private String sdkVersion;
	// imei
	private String deviceImei;
	// imsi
	private String deviceImsi;
	// telecom code
	private String teleType;
	// phone number
	private String hpNum;
	// site id
	private String siteId;
	
	public void setTeleType(String teletype){
		this.teleType = teletype;
	}
	
	public void setOsKind(String oskind){
		this.osKind = oskind;
	}
	
	public void setHpNum(String hpnum){
		this.hpNum = hpnum;
	}
	
	public void setPushId(String pushid){
		this.pushId = pushid;
	}
	
	public void setSiteId(String siteId){
		this.siteId = siteId;
	}
	
	public void setPackageNm(String packagenm){
		this.packageNm = packagenm;
	}
	
	/**
	 * The command is fixed when the object is created and has no setter, so this always returns
	 * "deviceInfoReg".
	 */
	public String getCommand(){
		return command;
	}
	
	public String getOsKind(){
		return osKind;
	}
	
	public String getDeviceMac(){
		return deviceMac;
	}
	
	public String getHpNum(){
		return hpNum;
	}
	
	public String getDeviceImei(){
		return deviceImei;
	}
	
	public String getDeviceImsi(){
		return deviceImsi;
	}
	
	public String getPushId(){
		return pushId;
	}
	
	public String getTeleType(){
		return teleType;
	}
	
	public String getSiteId(){
		return siteId;
	}
	
	public String getPackageNm(){
		return packageNm;
	}
	
	public String getSdkVersion(){
		return sdkVersion;
	}
	
	/**
	 * Call before serializing. When telephony is disabled, the phone number, IMEI, IMSI and
	 * telecom fields keep what they already held (null on a new object). pushId is always cleared
	 * here, so setPushId only takes effect if called after init.
	 */
	public void init(Context context){
		//Initializer
		SdkInitializer initializer = new SdkInitializer(context);
		if(SdkConfig.isTelephonyEnabled()){
			//phone number
			hpNum = initializer.getPhoneNumber();
			
			//imei
			deviceImei = RaonUtil.getDeviceIMEI(context);
			
			//imsi
			deviceImsi = RaonUtil.getDeviceIMSI(context);
			
			//telecom code
			String telecomCode = initializer.getTelecomCode();
			// Only the first character of the telecom code is kept, e.g. "45" becomes "4". A null
			// or empty code is stored as it is, because substring(0, 1) would throw on an empty
			// string.
			if(telecomCode != null && !telecomCode.isEmpty()){
				teleType = telecomCode.substring(0, 1);
			}else{
				teleType = telecomCode;
			}
		}
		// mac
		deviceMac = SdkConfig.getMacAddress(context);
		// push id
		pushId = null;
		// package name
		packageNm = SdkConfig.getSdkPackageName();
		//sdk version
		sdkVersion = "1.0.35.0";
	}
	
	@Override
	public String toJSON(){
		return JsonHelper.gson.toJson(this);
	}
	
	/**
	 * Returns the same content as toJSON as a tree element instead of text, so it can be nested
	 * inside another structure.
	 */
	@Override
	public Object getObject() {
		return JsonHelper.gson.toJsonTree(this);
	}
}
