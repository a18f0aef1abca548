/*
 * Holds the issue details, all as strings: issueType, refNumber, authCode, caCode, rlAddress,
 * rlCode, pukHash and evid. It has no command of its own; IssueCertContext embeds it, and it is
 * serialized through JsonHelper.gson.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

public class IssueInfoContext implements JsonConvertible {
	
	private String issueType;
	private String refNumber = null;
	private String authCode;
	private String caCode = null;
	private String rlAddress = null;
	private String rlCode = null;
	private String pukHash;
	private String evid;
	
	public String getIssueType() {
		return this.issueType;
	}
	
	public void setIssueType(String issueType) {
		this.issueType = issueType;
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

	public void setCaCode(String caCode) {
		this.caCode = caCode;
	}

	public String getCaCode() {
		return this.caCode;
	}

	public void setRlAddress(String rlAddress) {
		this.rlAddress = rlAddress;
	}

	public String getRlAddress() {
		return this.rlAddress;
	}

	public void setRlCode(String rlCode) {
		this.rlCode = rlCode;
	}

	public String getRlCode() {
		return this.rlCode;
	}
	
	public void setPukHash(String pukHash) {
		this.pukHash = pukHash;
	}

	public String getPukHash() {
		return this.pukHash;
	}

	public String getEvid() {
		return this.evid;
	}

	public void setEvid(String evid) {
		this.evid = evid;
	}

	@Override
	public String toJSON() {
		return JsonHelper.gson.toJson(this);
	}

	/**
	 * Returns the same content as toJSON as a tree element rather than text, so it can be placed
	 * inside another structure.
	 */
	@Override
	public Object getObject() {
		return JsonHelper.gson.toJsonTree(this);
	}
	
}
