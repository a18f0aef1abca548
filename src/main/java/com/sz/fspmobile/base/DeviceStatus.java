package com.sz.fspmobile.base;

/**
 * Each value is the code matched by prefix against the server STAT field.
 */
public enum DeviceStatus {
	OK("A"), // OK,요청완료
	REJECT("R"), // 등록 반려
	REQUEST("Q"), // 등록 요청(대기)
	INVALID("V"), // 비활성(앱삭제)
	NEW("");

	private String value;

	DeviceStatus(String type) {
		value = type;
	}

	public String getValue() {
		return value;
	}
}
