package com.priretec.fido.uaf.auth.common;

/** UAF TLV tag bits: 0x1000 marks a composite tag, 0x2000 a critical one (a reader that doesn't know it must stop). */
public class Tags {
	public static final Byte FLAG_NO_ATTESTATION = (byte) 0x01;
	public static final Byte FLAG_ATTESTATION = (byte) 0x02;
	public static final Byte TAG_UAF_KEY_REG_DATA = (byte) 0x01;
	/** Status of an authenticator entry in a GetInfo answer: 0 = OK. */
	public static final short STATUS = 0;

	public static boolean isComposite(short tag) {
		return (tag & 0x1000) != 0;
	}

	public static boolean isCritical(short tag) {
		return (tag & 0x2000) != 0;
	}

	public static boolean isConstructed(short tag) { return isComposite(tag); }
	public static boolean isConstructedTag(short tag) { return isComposite(tag); }
	public static boolean isCriticalTag(short tag) { return isCritical(tag); }
}
