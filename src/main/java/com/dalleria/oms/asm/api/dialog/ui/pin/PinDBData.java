/*
 * Holds one stored PIN record: a key id, two byte arrays and a reserve string. Getters and setters
 * hand over the same array references without copying.
 */
package com.dalleria.oms.asm.api.dialog.ui.pin;

import com.dalleria.common.util.OPByteUtils;

public class PinDBData {
	private String keyId;
	private byte[] encHash;
	private byte[] encSR;
	private String reserve;

	public String getKeyId() {
		return keyId;
	}
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public byte[] getEncHash() {
		return encHash;
	}
	public void setEncHash(byte[] encHash) {
		this.encHash = encHash;
	}

	public byte[] getEncSR() {
		return encSR;
	}
	public void setEncSR(byte[] encSR) {
		this.encSR = encSR;
	}

	public String getReserve() {
		return reserve;
	}
	public void setReserve(String reserve) {
		this.reserve = reserve;
	}

	/**
	 * Both arrays go to OPByteUtils.initByteArray. Because the arrays are shared by reference, any
	 * change that call makes is seen by every holder of them.
	 */
	public void clearData(){
		OPByteUtils.initByteArray(encHash);
		OPByteUtils.initByteArray(encSR);
	}
}
