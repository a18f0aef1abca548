package com.priretec.fido.uaf.protocol;

public class Extension {
	private String id;
	private String data;
	private boolean fail_if_unknown;

	public String getId() {
		return id;
	}

	public String getData() {
		return data;
	}
}
