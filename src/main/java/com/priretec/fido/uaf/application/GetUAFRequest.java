/*
 * Holds an operation name, a previous request and a context string, with JSON conversion and a
 * readable text form.
 */
package com.priretec.fido.uaf.application;

import com.priretec.fido.uaf.metadata.CodeAccuracyDescriptor;
import com.priretec.fido.uaf.processor.RegReq;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class GetUAFRequest {
	private String op;
	private String previousRequest;
	private String context;
	
	public String getContext() {
		return context;
	}
	
	public String getOp() {
		return op;
	}
	
	public String getPreviousRequest() {
		return previousRequest;
	}
	
	public void setContext(String context) {
		this.context = context;
	}
	
	public void setOp(String op) {
		this.op = op;
	}
	
	public void setPreviousRequest(String previousRequest) {
		this.previousRequest = previousRequest;
	}
	
	public String toJSON() {
		return GJson.gson.toJson(this);
	}
	
	public static GetUAFRequest fromJSON(String json) throws Exception{
		// Parsing uses a new Gson built here rather than the shared GJson.gson, so settings on the
		// shared instance do not apply. Pretty printing affects only output, not parsing.
		Gson mGson = new GsonBuilder().setPrettyPrinting().create();
		GetUAFRequest result;
		try {
			result = mGson.fromJson(json, GetUAFRequest.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(RegReq.unscramble(""));
		}

		return result;
	}
	
	public String toString() {
		// Fixed pieces from two decoders are interleaved with op, previousRequest and context.
		// StringBuilder.append writes any null field as the text null.
		StringBuilder sb = new StringBuilder();
		
		sb.append(CodeAccuracyDescriptor.decode(""));
		sb.append(op);
		
		sb.append(RegReq.unscramble(""));
		sb.append(previousRequest);
		
		sb.append(CodeAccuracyDescriptor.decode(""));
		sb.append(context);
		
		sb.append(RegReq.unscramble(""));
		
		return sb.toString();
	}
}
