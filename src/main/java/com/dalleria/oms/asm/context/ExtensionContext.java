/*
 * Holds the outcome of an extension command: a command name, signed data in one of three shapes (a
 * single string, a string array, or an array of multi-sign results) and a certificate. It is
 * serialized through the shared Gson instance. Callers fill it through setters and then pick one
 * output: plain JSON, Base64URL-encoded JSON, or a Gson tree.
 */
package com.dalleria.oms.asm.context;

import com.dalleria.common.context.data.ResponseMultiSignDataContext;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.dalleria.oms.asm.utility.GsonHolder;

public class ExtensionContext {

	private String command;

	private String signedData;

	private String[] signedDataList;

	private ResponseMultiSignDataContext[] multiSignedData;

	private String certificate;

	public void setCommand(String command) {
		this.command = command;
	}

	public String getCommand() {
		return this.command;
	}

	public void setSignedData(String signedData) {
		this.signedData = signedData;
	}

	public String getSignedData() {
		return this.signedData;
	}

	public void setSignedDataList(String[] signedData) {
		this.signedDataList = signedData;
	}

	public String[] getSignedDataList() {
		return this.signedDataList;
	}

	public void setMultiSignedData(ResponseMultiSignDataContext[] signedData) {
		this.multiSignedData = signedData;
	}

	public ResponseMultiSignDataContext[] getMultiSignedData() {
		return this.multiSignedData;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public String getCertificate() {
		return this.certificate;
	}

	/**
	 * Converts this object to a JSON string.
	 * 
	 * @return JSON string
	 */
	public String toJSON() {
		return GsonHolder.gson.toJson(this);
	}

	/**
	 * Converts this object to a Base64URL-encoded JSON string.
	 * 
	 * @return Base64URL-encoded JSON string
	 */
	public String toJSONB64() {
		// The JSON text is turned into bytes with the platform default charset before Base64URL
		// encoding.
		return Base64URLHelper.encode((this.toJSON()).getBytes());
	}

	public Object getObject() {
		// Returns the Gson tree of this object, typed as Object, so callers get structure rather
		// than text.
		return GsonHolder.gson.toJsonTree(this);
	}
}
