/*
 * Carries an RpContext and a FidoContext through JSON by storing each one as a nested JSON string.
 * toJson renders the live objects into the string fields before serializing. fromJson parses the
 * outer object and then rebuilds the live objects from those strings.
 */
package com.priretec.fido.uaf.application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.touchen.onepass.sdk.structs.StringDecoder;

public class UAFContext {
	
	/**
	 * Transient, so Gson skips these fields and only the string forms below reach the JSON.
	 */
	private transient RpContext rpc;
	private transient FidoContext fidoc;
	
	private String rpContext; 
	private String fidoContext;

	public UAFContext() {
		rpc = new RpContext();
		fidoc = new FidoContext();
	}

	public void fromJson(String json) throws Exception {
		Gson g = new GsonBuilder().setPrettyPrinting().create();
		UAFContext context;
		try {
			context = g.fromJson(json, UAFContext.class);
		}catch(JsonSyntaxException ex){
			throw new Exception(StringDecoder.unscramble(""));
		}

		// A nested context that fails to parse is printed and skipped, which leaves the object
		// from the constructor or an earlier call in place.
		if (context.getRpContext() != null) {
			try {
				rpc = RpContext.fromJSON(context.getRpContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (context.getFidoContext() != null) {
			try {
				fidoc = FidoContext.fromJSON(context.getFidoContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String toJson() {
		// A null or empty context leaves the string field unchanged, so a value from an earlier
		// toJson is still written.
		if (rpc != null && !rpc.isEmpty()) {
			rpContext = rpc.toJSON();
		}

		if (fidoc != null && !fidoc.isEmpty()) {
			fidoContext = fidoc.toJSON();
		}
		
		return GJson.gson.toJson(this);
	}

	public String getRpContext() {
		return rpContext;
	}
	
	public RpContext getRpc() {
		return rpc;
	}

	public void setRpc(RpContext rpc) {
		this.rpc = rpc;
	}

	public String getFidoContext() {
		return fidoContext;
	}

	public FidoContext getFidoc() {
		return fidoc;
	}

	public void setFidoc(FidoContext fidoc) {
		this.fidoc = fidoc;
	}
}
