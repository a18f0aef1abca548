package com.priretec.fido.uaf.protocol;

public class Version {
	private short major = 1;
	private short minor = 0;

	public Version() {
	}

	public Version(short major, short minor) {
		this.major = major;
		this.minor = minor;
	}

	public short getMajor() {
		return major;
	}

	public short getMinor() {
		return minor;
	}

	public void setMajor(short major) {
		this.major = major;
	}

	public void setMinor(short minor) {
		this.minor = minor;
	}
}
