/*
 * Request body for the requestGetAuthCode command, carrying reqCertTrId and a CertRegInfoContext
 * as regInfo. Unlike the other request classes, bizReqType has no default and stays null until
 * setBizReqType is called. toJSON serializes the object through the shared Gson instance.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

public class RequestGetAuthCode implements JsonConvertible {

	public static final String COMMAND_GETAUTHCODE = "requestGetAuthCode";
	public static final String PARAM_AUTHCODE = "authCode";
	public static final String PARAM_REQCERTTRID = "reqCertTrId";

	private String command = COMMAND_GETAUTHCODE;
	private String bizReqType;
	private String reqCertTrId;
	private CertRegInfoContext regInfo;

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

	public void setRegInfo(CertRegInfoContext regInfo) {
		this.regInfo = regInfo;
	}

	public CertRegInfoContext getRegInfo() {
		return this.regInfo;
	}

	public String toJSON() {
		return JsonHelper.gson.toJson(this);
	}

}
