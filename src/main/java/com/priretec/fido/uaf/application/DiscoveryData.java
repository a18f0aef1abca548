/*
 * Describes a client's supported UAF versions, vendor, version and list of Authenticator entries,
 * converting them to and from JSON through GJson.gson. fromJSON parses into a temporary instance
 * and copies its four fields onto this one. The static unscramble routine uses the same backward
 * two-key XOR walk as Authenticator's, with keys 0x1c and 0x20.
 */
package com.priretec.fido.uaf.application;

import com.priretec.fido.uaf.protocol.Version;
import com.google.gson.JsonSyntaxException;

public class DiscoveryData {
	private Version[] supportedUAFVersions;
	private String clientVendor;
	private Version clientVersion;
	private Authenticator[] availableAuthenticators;

	public Version[] getSupportedUAFVersions() {
		return supportedUAFVersions;
	}

	public void setSupportedUAFVersions(Version[] supportedUAFVersions) {
		this.supportedUAFVersions = supportedUAFVersions;
	}

	public String getClientVendor() {
		return clientVendor;
	}

	public void setClientVendor(String clientVendor) {
		this.clientVendor = clientVendor;
	}

	public Version getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(Version clientVersion) {
		this.clientVersion = clientVersion;
	}

	public Authenticator[] getAvailableAuthenticators() {
		return availableAuthenticators;
	}

	public void setAvailableAuthenticators(Authenticator[] availableAuthenticators) {
		this.availableAuthenticators = availableAuthenticators;
	}

	public String toJSON() {
		return GJson.gson.toJson(this);
	}

	public void fromJSON(String json) throws JsonSyntaxException{
		// Gson builds the nested Authenticator objects directly, so their own fromJSON is not
		// involved. A JsonSyntaxException leaves this object unchanged.
		DiscoveryData obj = GJson.gson.fromJson(json, getClass());
		
		this.supportedUAFVersions = obj.getSupportedUAFVersions();	
		this.clientVendor = obj.getClientVendor();
		this.clientVersion = obj.getClientVersion();
		this.availableAuthenticators = obj.getAvailableAuthenticators();
	}
	
	public static String decodeString(String s) { return unscramble(s); }

	// XORs the characters from the end with two alternating keys
	public static String unscramble(String input) {
      char[] result = new char[input.length()];
      
      // The last character gets 0x1c and the one before it gets 0x20, alternating toward the
      // start, so an input of length 1 gets only 0x1c.
      for(int i = input.length() - 1; i >= 0; i--) {
    	  result[i] = (char) (input.charAt(i) ^ 0x1c);
    	  
    	  if(--i < 0) {
    		  break;
    	  }
    	  
    	  result[i] = (char) (input.charAt(i) ^ 0x20);
      }
      
      return new String(result);
	}
}
