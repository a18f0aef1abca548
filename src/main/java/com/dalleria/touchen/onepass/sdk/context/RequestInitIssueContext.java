/*
 * Request body for the initial certificate issue command. command is fixed to COMMAND_INITISSUE
 * with no setter. bizReqType starts as "app" but, unlike in the registration and release requests,
 * has a setter and can be overridden. Callers set the identifiers, verifyType, issueType,
 * refNumber, authCode, reqCertTrId and ownerInfo, and toJSON serializes the current values through
 * the shared Gson instance. Its fields match RequestIssueContext's, and only the command differs.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

public class RequestInitIssueContext implements JsonConvertible {
	
	public static final String COMMAND_INITISSUE = "requestIssueInitCert";
	private String command = COMMAND_INITISSUE;
	private String bizReqType = "app";
	private String svcTrId;
	private String siteId;
	private String svcId;
	private String loginId;
	private String deviceId;
	private String appId;
	private String verifyType;
	/**
	 * Stored as free text. RequestIssueContext declares the two-digit ISSUETYPE_ codes "01" to
	 * "04" for its own issueType, but nothing here checks the value.
	 */
	private String issueType;
	private String refNumber;
	private String authCode;
	private String reqCertTrId;
	private OwnerInfoContext ownerInfo;

	public String getCommand() {
		return command;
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

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return this.appId;
	}

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}

	public String getVerifyType() {
		return this.verifyType;
	}

	public void setIssueType(String issueType) {
		this.issueType = issueType;
	}

	public String getIssueType() {
		return this.issueType;
	}

	public void setRefNumber(String refNumber) {
		this.refNumber = refNumber;
	}

	public String getRefNumber() {
		return this.refNumber;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getAuthCode() {
		return this.authCode;
	}

	public void setOwnerInfo(OwnerInfoContext ownerInfo) {
		this.ownerInfo = ownerInfo;
	}

	public OwnerInfoContext getOwnerInfo() {
		return this.ownerInfo;
	}

	/**
	 * Replaces the "app" default set at construction; whatever is passed, including null, becomes
	 * the value Gson sees.
	 */
	public void setBizReqType(String bizReqType) {
		this.bizReqType = bizReqType;
	}

	public String getBizReqType() {
		return this.bizReqType;
	}

	public void setReqCertTrId(String reqCertTrId) {
		this.reqCertTrId = reqCertTrId;
	}

	public String getReqCertTrId() {
		return this.reqCertTrId;
	}

	public String toJSON() {
		return JsonHelper.gson.toJson(this);
	}
}
