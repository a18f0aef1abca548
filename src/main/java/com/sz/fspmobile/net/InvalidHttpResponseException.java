/*
 * Reports an HTTP status other than 200, carrying the status code and, optionally, the request
 * payload as it was before encryption; HttpConnection uses the URL as the message. It extends
 * Throwable directly, so catch (Exception) does not intercept it.
 */
package com.sz.fspmobile.net;

public class InvalidHttpResponseException extends Throwable {

	// ////////////////////////////////////////////////////////////////////////
	// fields

	private int resCode;
	/**
	 * Null when the two-argument constructor is used.
	 */
	private String sendData;

	// ////////////////////////////////////////////////////////////////////////
	// public methods

	public InvalidHttpResponseException(int responseCode, String detailMessage) {
		super(detailMessage);
		resCode = responseCode;
	}
	
	public InvalidHttpResponseException(int responseCode, String detailMessage, String sendData) {
		super(detailMessage);
		resCode = responseCode;
		this.sendData = sendData;
	}

	public int getResponseCode() {
		return resCode;
	}
	
	public String getSendData() {
		return sendData;
	}

}
