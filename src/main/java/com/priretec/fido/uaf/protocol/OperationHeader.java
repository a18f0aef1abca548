package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.util.ObjectCheck;

/** The header of a UAF message: protocol version, operation (Reg, Auth, Dereg), AppID, server data, extensions. */
public class OperationHeader {
	private Version upv = new Version();
	private String op;
	private String appID;
	private String serverData;
	private Extension[] exts;
	private String username;
	private String keyID;

	public void validate() throws InvalidException {
		ObjectCheck check = new ObjectCheck(this.getClass().getName());
		check.setObj(upv);
		check.checkPresent();
		check.setObj(op);
		check.checkPresent();
		check.checkNotEmpty();
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String getAppId() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public Extension[] getExts() {
		return exts;
	}

	public String getUsername() {
		return username;
	}

	public String getKeyId() {
		return keyID;
	}
}
