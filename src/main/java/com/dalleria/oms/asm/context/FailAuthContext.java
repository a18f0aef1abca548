/*
 * Carries a report of a failed local authentication, serialized to JSON through the shared Gson
 * instance. It holds a fixed command name, transaction, job, device, package and authenticator
 * identifiers, a reflect flag, and a result message and code. A static string unscrambler sits
 * alongside and uses none of the instance fields.
 */
package com.dalleria.oms.asm.context;

import com.dalleria.oms.asm.utility.GsonHolder;

public class FailAuthContext {

	private final String COMMAND_FAILAUTH = "reportLocalAuthFail";
	private String command;
	private String trId;
	private String job;
	private String deviceMac;
	private String packageNm;
	private String aaid;

	private String reflectFlag;

	private String resultMsg;
	private int resultCode;

	public FailAuthContext() {
		// The command comes from the constant and has no setter, so every instance built here
		// reports the same command.
		command = COMMAND_FAILAUTH;
	}

	public String getCommand() {
		return command;
	}

	public void setTrId(String trId) {
		this.trId = trId;
	}

	public String getTrId() {
		return trId;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getJob() {
		return job;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setPackageNm(String packageNm) {
		this.packageNm = packageNm;
	}

	public String getPackageNm() {
		return packageNm;
	}

	public void setAaid(String aaid) {
		this.aaid = aaid;
	}

	public String getAaid() {
		return aaid;
	}

	public void setResultMsg(String msg) {
		this.resultMsg = msg;
	}

	public String getResultMsg() {
		return this.resultMsg;
	}

	public void setResultCode(int result) {
		this.resultCode = result;
	}

	public int getResultCode() {
		return this.resultCode;
	}

	public String toJSON() {
		return GsonHolder.gson.toJson(this);
	}
	
	
	
	
	public String getReflectFlag() {
		return reflectFlag;
	}

	public void setReflectFlag(String flag) {
		reflectFlag = flag;
	}
	/**
	 * Decodes a string by XOR-ing its characters from the end,
	 * alternately with 0x43 and 0x01.
	 */
	public static String unscrambleString(String scrambled) {

		char[] unscrambled = new char[scrambled.length()];
		// Walks backwards two characters per pass. For length 3, index 2 gets 0x43, index 1 gets
		// 0x01 and index 0 gets 0x43, so the mask on index 0 depends on whether the length is odd
		// or even.
		for (int i = scrambled.length() - 1; i >= 0; --i) {
			unscrambled[i] = (char) (scrambled.charAt(i) ^ 0x43);
			// This inner decrement moves to the second character of the pair and stops an odd
			// length from reading index -1.
			if (--i < 0)
				break;
			unscrambled[i] = (char) (scrambled.charAt(i) ^ 0x01);
		}
		return new String(unscrambled);

	}
	
	

	public static String decode(String s) { return unscrambleString(s); }
}
