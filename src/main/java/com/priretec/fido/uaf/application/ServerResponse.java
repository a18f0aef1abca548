/*
 * Holds a server's status code, description, optional tokens, location, post data, follow-up UAF
 * request, custom challenge, expired key IDs and session key, mapped to and from JSON through
 * GJson.gson. Tokens can be replaced as a whole or appended one at a time, and each append builds
 * a new array.
 */
package com.priretec.fido.uaf.application;

import com.dalleria.touchen.onepass.sdk.context.CustomChallengeContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServerResponse {
	private int statusCode;
	private String description;
	private Token[] additionalTokens = null;
	private String location;
	private String postData;
	private String newUAFRequest;
	CustomChallengeContext customChallenge;
	private String[] expiredKeyIds;
	private String sessionKey;

	public int getStatusCode() {
		return statusCode;
	}
	
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String toJSON() {
		return GJson.gson.toJson(this);
	}
	
	public static ServerResponse fromJSON(String json) {
		// Unlike the other fromJSON methods in this package, this one does not catch a
		// JsonSyntaxException, so it reaches the caller unchanged.
		return GJson.gson.fromJson(json, ServerResponse.class);
	}
	
	public Token[] getAdditionalTokens() {
		return additionalTokens;
	}

	public void setAdditionalTokens(Token[] additionalTokens) {
		this.additionalTokens = additionalTokens;
	}
	
	// Returns an array of the original's runtime type with the item appended
	private Object[] appendElement(Object item, Object[] original) {
		// Arrays.copyOf(original, size) is passed as the target, which gives an array of the
		// original's runtime class already of the right length. toArray fills it, so the caller's
		// cast to Token[] succeeds. With two tokens, copyOf yields a Token[3] whose last slot
		// receives the new item.
		List<Object> result = new ArrayList<Object>(Arrays.asList(original));
		result.add(item);
		
		return result.toArray(Arrays.copyOf(original, result.size()));
	}
	
	public void addAdditionalToken(Token token) {		
		// The first token gets a one-element array, and each later token copies the whole array,
		// so n appends take quadratic time. A null token is stored like any other.
		if (additionalTokens == null) {
			additionalTokens = new Token[1];
			additionalTokens[0] = token;
		}
		else {
			additionalTokens = (Token[]) appendElement(token, additionalTokens);
		}
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setLocation(String loc) {
		this.location = loc;
	}
	
	public String getPostData() {
		return postData;
	}
	
	public void setPostData(String postData) {
		this.postData = postData;
	}
	
	public String getNewUAFRequest() {
		return newUAFRequest;
	}
	
	public void setNewUAFRequest(String newUAFRequest) {
		this.newUAFRequest = newUAFRequest;
	}
	
	public void setCustomChallenge(CustomChallengeContext customChallenge) {
		this.customChallenge = customChallenge;
	}

	public CustomChallengeContext getCustomChallenge() {
		return customChallenge;
	}

	public String[] getExpiredKeyIds() {
		return expiredKeyIds;
	}

	public void setExpiredKeyIds(String[] expiredKeyIds) {
		this.expiredKeyIds = expiredKeyIds;
	}

	public String getSessionKey() {
		return sessionKey;
	}
	
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
}
