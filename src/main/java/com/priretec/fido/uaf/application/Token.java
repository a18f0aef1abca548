/*
 * Holds a token value and a type name as two mutable strings, with constants for the type names.
 * Neither constructor sets the type, so it stays null until setType is called.
 */
package com.priretec.fido.uaf.application;

public class Token {
	private String type;
	private String value;

	public static final String Jwt = "";
	public static final String Saml11 = "SAML1_1"; 
	public static final String Saml2 = "SAML2";
	public static final String Oauth = "OAUTH"; 
	public static final String Oauth2 = "OAUTH2";
	public static final String OpenID = "OPENID_CONNECT";
	public static final String Cookie = "HTTP_COOKIE";
	
	public Token(){
		
	}
	public Token(String token){
		
		this.value = token;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	
	
	
}
