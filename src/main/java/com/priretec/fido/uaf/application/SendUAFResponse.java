/*
 * Packages a UAF response string and a context with optional extra context objects for signing,
 * SPass, bio certificate and custom challenge. These are converted to and from JSON through
 * GJson.gson. getUafStatus reads a status value out of the nested JSON held in uafResponse. The
 * static unscramble routine repeats the backward two-key XOR walk used elsewhere in this package,
 * with keys 0x25 and 0x74.
 */
package com.priretec.fido.uaf.application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.dalleria.touchen.onepass.sdk.context.AdditionalBioCertResponseContext;
import com.dalleria.touchen.onepass.sdk.context.AdditionalSPassResponseContext;
import com.dalleria.touchen.onepass.sdk.context.CustomChallengeContext;
import com.dalleria.touchen.onepass.sdk.context.ReportP7SignContext;

public class SendUAFResponse {

	private String uafResponse;
	private String context;
	private ReportP7SignContext privSignInfo;

	/**
	 * These fields are package-private, but Gson still serializes and fills them like the private
	 * fields above.
	 */
	AdditionalSPassResponseContext spass;
	AdditionalBioCertResponseContext bioCert;
	CustomChallengeContext customChallenge;

	public String getContext() {
		return context;
	}

	public String getUafResponse() {
		return uafResponse;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setUafResponse(String uafResponse) {
		this.uafResponse = uafResponse;
	}

	public void setCustomChallenge(CustomChallengeContext customChallenge) {
		this.customChallenge = customChallenge;
	}

	public CustomChallengeContext getCustomChallenge() {
		return customChallenge;
	}

	public void setSpass(AdditionalSPassResponseContext spass) {
		this.spass = spass;
	}

	public AdditionalSPassResponseContext getSpass() {
		return spass;
	}

	public void setBioCert(AdditionalBioCertResponseContext bioCert) {
		this.bioCert = bioCert;
	}

	public AdditionalBioCertResponseContext getBioCert() {
		return bioCert;
	}

	public void setPrivSignInfo(ReportP7SignContext privSignInfo) {
		this.privSignInfo = privSignInfo;
	}

	public ReportP7SignContext getPrivSignInfo() {
		return privSignInfo;
	}

	public String getUafStatus() {
		// uafResponse must be a JSON array whose first element is an object holding the nested
		// object and string value named by the two decoded keys. A null or non-array uafResponse,
		// an empty array or a missing key each ends in an unchecked exception rather than a null
		// result.
		JsonParser parser = new JsonParser();
		
		JsonArray array = parser.parse(uafResponse).getAsJsonArray();
		JsonObject obj = array.get(0).getAsJsonObject().getAsJsonObject(DiscoveryData.unscramble(""));
		
		return obj.get(StatusCode.decodeString("")).getAsString();
	}

	public String toJSON() {
		return GJson.gson.toJson(this);
	}
	
	public static SendUAFResponse fromJSON(String json) throws Exception {
		try {
			// Bad JSON becomes a plain Exception whose message comes from StatusCode.decodeString.
			return GJson.gson.fromJson(json, SendUAFResponse.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(StatusCode.decodeString(""));
		}
	}

	public String toString() {
		// Only uafResponse and context are written, and the extra context objects are left out.
		StringBuilder sb = new StringBuilder();
		
		sb.append(DiscoveryData.unscramble(""));
		sb.append(uafResponse);
		
		sb.append(StatusCode.decodeString(""));
		sb.append(context);
		
		sb.append(DiscoveryData.unscramble(""));
		
		return sb.toString();
	}
	
	public static String decodeString(String s) { return unscramble(s); }

	// XORs the characters from the end with two alternating keys
	public static String unscramble(String input) {
      char[] result = new char[input.length()];
      
      for(int i = input.length() - 1; i >= 0; i--) {
    	  // The last character is XOR-ed with 0x25 and the one before it with 0x74, alternating
    	  // toward index 0.
    	  result[i] = (char) (input.charAt(i) ^ 0x25);
    	  
    	  if(--i < 0) {
    		  break;
    	  }
    	  
    	  result[i] = (char) (input.charAt(i) ^ 0x74);
      }
      
      return new String(result);
	}
}
