/*
 * Carries the decoded parts of a byte-level record: a type, a key, a service code, an auth number,
 * a URL and a version, through plain getters and setters.
 */
package com.dalleria.crypto;

public final class QRByteDataBean {
	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
	public byte[] getKey() {
		return key;
	}
	public void setKey(byte[] key) {
		// Stores the caller's array reference directly, so later changes to that array show
		// through getKey.
		this.key = key;
	}
	public byte getServiceCode() {
		return serviceCode;
	}
	public void setServiceCode(byte serviceCode) {
		this.serviceCode = serviceCode;
	}
	public byte[] getAuthNumber() {
		return authNumber;
	}
	public void setAuthNumber(byte[] authNumber) {
		this.authNumber = authNumber;
	}
	public byte[] getUrl() {
		return url;
	}
	public void setUrl(byte[] url) {
		this.url = url;
	}
	public byte getVersion() {
		return version;
	}
	public void setVersion(byte version) {
		this.version = version;
	}
	
	private byte type;
	private byte[] key;
	private byte serviceCode;
	private byte[] authNumber;		
	private byte[] url;
	private byte version;
}
