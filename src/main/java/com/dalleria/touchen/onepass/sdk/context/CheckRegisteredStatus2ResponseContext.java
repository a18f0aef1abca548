/*
 * Response to the registered-status query. fromJSON builds it from JSON and getCertificateInfo
 * then searches it. Result code and message sit beside a ResultDataContext2 whose registered list
 * holds, per login ID, a device list in which each device carries its certificate info.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.priretec.fido.uaf.application.SendUAFResponse;
import com.dalleria.common.context.struct.CertInfo;
import com.dalleria.common.context.struct.DeviceInfo;
import com.dalleria.common.context.struct.RegisteredInfo;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.util.OPByteUtils;
import com.dalleria.touchen.onepass.sdk.common.JsonHelper;
import com.dalleria.touchen.onepass.sdk.tokenmanager.TokenManagerText;

import kr.ac.caldania.kmobile.context.ResultDataContext2;

public class CheckRegisteredStatus2ResponseContext implements JsonConvertible {
	private final String CLASS_NAME = "OnePassManager";
	
	private String resultCode;
	private String resultMsg;
	
	private ResultDataContext2 resultData;
	
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	
	public String getResultCode() {
		return resultCode;
	}	
	
	public String getResultMsg() {
		return resultMsg;
	}
		
	public void setResultData(ResultDataContext2 resultData) {
		this.resultData = resultData;
	}
	
	public ResultDataContext2 getResultData() {
		return resultData;
	}	
	
	/**
     * @brief  json으로 부터 인증기 등록정보  (context wrapper) 생성
     * @param  secureData json 문자열
     * @return 인증기 등록정보 (context wrapper)
     */
	public static CheckRegisteredStatus2ResponseContext fromJSON(String secureData) {
		// Gson maps JSON keys onto fields by name, so resultCode, resultMsg and resultData must
		// match the keys in secureData.
		return JsonHelper.gson.fromJson(secureData, CheckRegisteredStatus2ResponseContext.class);
	}
	
	public CertInfo[] getCertificateInfo(String loginId, String deviceId) {
		// If either ID is empty by OPByteUtils.isEmptyString, this logs an error and returns null
		// without reading resultData.
		if(OPByteUtils.isEmptyString(loginId) || OPByteUtils.isEmptyString(deviceId)) {
			OnePassLogger.e(CLASS_NAME, TokenManagerText.unscramble(""), SendUAFResponse.unscramble(""));
			return null;
		}
		
		// resultData must already be set, for example by fromJSON. Null entries in the registered
		// list are skipped.
		for(RegisteredInfo registeredInfo : getResultData().getRegisteredList()) {
			if(registeredInfo == null) continue; 
			
			// Entries are checked in list order. If a login ID matches an entry without the
			// device, the search moves on, so the first device with a matching deviceId under any
			// matching login entry wins.
			if(registeredInfo.getLoginId().equals(loginId)) {
				for(DeviceInfo deviceInfo : registeredInfo.getDeviceList()) {
					if(deviceInfo.getDeviceId().equals(deviceId)) {
						return deviceInfo.getCertList();
					}
				}
			}
		}		
		
		// A null result here means no login/device pair matched, and the caller cannot tell it
		// apart from the invalid-input null above.
		return null;
	}	

}
