/*
 * Builds the body of the "issueCert" request, pairing a certificate string with a nested
 * IssueInfoContext. It is serialized through JsonHelper.gson, as text by toJSON or as a tree by
 * getObject.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

public class IssueCertContext implements JsonConvertible {
	
	private String command = "issueCert";
	private String certificate;
	private IssueInfoContext issueInfo;

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	/**
	 * The issue details are serialized as a nested object inside this request.
	 */
	public void setIssueInfoContext(IssueInfoContext contxt) {
		this.issueInfo = contxt;
	}

	public String getCertificate() {
		return this.certificate;
	}

	public IssueInfoContext getIssueInfoContext() {
		return this.issueInfo;
	}

	@Override
	public String toJSON() {
		return JsonHelper.gson.toJson(this);
	}

	@Override
	public Object getObject() {
		return JsonHelper.gson.toJsonTree(this);
	}
}
