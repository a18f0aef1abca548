package com.dalleria.cert;

// Constants for server configuration used across the app
public interface ServerConfig2 {
		
	// Signature types
	public static final int TYPE_KOSCOM_SIGN = 0x1;
	public static final int TYPE_KOSCOM_SIGN_BRIEF = 0x2;
	public static final int TYPE_CMS_SIGN = 0x3;
	public static final int TYPE_BRIEF_SIGN = 0x4;
	
	
	public static final byte SignMsg = 0x10;
	
	// CRL 서버
	public static final String crlSvrIP = "";
	public static final int crlSvrPort = 9500;
	
	// verify 서버
	public static final String verifySvrIP = "";
	public static final int verifySvrPort = 9000;
	
	// enc 서버
	public static final String encSvrIP = "";
	public static final int encSvrPort = 9600;
	
	// relay 서버
	public static final int relaySvrPort1 = 9500;
	public static final int relaySvrPort2 = 9500;

	public static final int RAPort = 19610;
	
	
	public static final String relaySvrIP1 = "";
	public static final String relaySvrIP2 = "";
	public static final String RAIP = "";


}
