/*
 * Request body for the service authentication command. command and bizReqType are set at
 * construction to COMMAND_AUTH and "app", and callers fill the rest through setters before calling
 * toJSON. Besides the identifiers it shares with the registration and release requests, it carries
 * ownerInfo as a nested object. It also carries authentication extras: verifyType, tcReqType,
 * tcImgUse, transType, svcTrChallenge, signReqDt, packageNms, pushToken and pushAlertMsg. The JSON
 * text comes from the shared Gson instance.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

public class RequestAuthContext implements JsonConvertible {
	
	public static final String COMMAND_AUTH = "requestServiceAuth";
	/**
	 * command and bizReqType have getters but no setters, so callers cannot change them after
	 * construction.
	 */
	private String command = COMMAND_AUTH;
	private String bizReqType = "app";
	private String svcTrId;
	private String siteId;
	private String svcId;
	private String loginId;
	private String tranData;
	private String appId;
	private String deviceId;
	/**
	 * Held by reference and serialized as a nested object when toJSON runs, so edits made to the
	 * OwnerInfoContext after setOwnerInfo still appear in the output.
	 */
	private OwnerInfoContext ownerInfo;
	private String verifyType;
	private String tcReqType;
	private String tcImgUse;
    private String transType;

	/**
	 * svcTrChallenge and signReqDt are stored as given, with no format check, and sent exactly as
	 * set.
	 */
	private String svcTrChallenge;
	private String signReqDt;

	private String packageNms;

	private String pushToken;

	private String pushAlertMsg;

	public String getCommand() {
		return command;
	}

	public String getBizReqType() {
		return bizReqType;
	}

	public void setSvcTrId(String svcTrId) {
		this.svcTrId = svcTrId;
	}

	public String getSvcTrId() {
		return this.svcTrId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getSiteId() {
		return this.siteId;
	}

	public void setSvcId(String svcId) {
		this.svcId = svcId;
	}

	public String getSvcId() {
		return this.svcId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getLoginId() {
		return this.loginId;
	}
	
	public void setTranData(String tranData) {
		this.tranData = tranData;
	}
	
	public String getTranData() {
		return this.tranData;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public String getAppId() {
		return this.appId;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getDeviceId() {
		return this.deviceId;
	}
	
	public OwnerInfoContext getOwnerInfo() {
		return this.ownerInfo;
	}
	
	public void setOwnerInfo(OwnerInfoContext ownerInfo) {
		this.ownerInfo = ownerInfo;
	}
	
	public String getVerifyType() {
		return verifyType;
	}

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}

	public String getTcReqType() {
		return tcReqType;
	}

	public void setTcReqType(String tcReqType) {
		this.tcReqType = tcReqType;
	}

	public void setTcImgUse(String tcImgUse) {
		this.tcImgUse = tcImgUse;
	}

	public String getTcImgUse() {
		return tcImgUse;
	}
    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getTransType() {
        return this.transType;
    }

	public String getSvcTrChallenge() {
		return svcTrChallenge;
	}

	public void setSvcTrChallenge(String svcTrChallenge) {
		this.svcTrChallenge = svcTrChallenge;
	}

	public String getSignReqDt() {
		return this.signReqDt;
	}

	public void setSignReqDt(String signReqDt) {
		this.signReqDt = signReqDt;
	}

	public String getPackageNms() {
		return packageNms;
	}

	public void setPackageNms(String packageNms) {
		this.packageNms = packageNms;
	}

	public String getPushToken() {
		return pushToken;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

	public String getPushAlertMsg() {
		return pushAlertMsg;
	}

	public void setPushAlertMsg(String pushAlertMsg) {
		this.pushAlertMsg = pushAlertMsg;
	}

	/**
	 * Serializes the current field values on each call, so setters called between two toJSON calls
	 * change only the second result.
	 */
	public String toJSON() {
		return JsonHelper.gson.toJson(this);
	}
}
