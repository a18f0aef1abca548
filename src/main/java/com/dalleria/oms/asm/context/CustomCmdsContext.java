package com.dalleria.oms.asm.context;

import com.google.gson.JsonArray;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.dalleria.oms.asm.utility.GsonHolder;

public class CustomCmdsContext {

	/**
	 * The constructor replaces this null with an empty array. Calling setCustomCmds(null) makes a
	 * later addCommand throw.
	 */
	private JsonArray customCmds = null;
	

	public CustomCmdsContext() {
		 this.customCmds = new JsonArray();
	}
	
	public void setCustomCmds(JsonArray customCmds) {
		this.customCmds = customCmds;
	}

	public JsonArray getCustomCmds() {
		return this.customCmds;
	}	
	
	public void addCommand(Object commandContext)
	{
		if (commandContext != null) {
			// The command is copied into a JSON tree now, so later changes to that object are not
			// reflected. Null commands are dropped silently.
			this.customCmds.add(GsonHolder.gson.toJsonTree(commandContext));
		}
	}
	

	/**
	 * Converts this object to a JSON string.
	 * 
	 * @return JSON string
	 */
	public String toJSON() {
		return GsonHolder.gson.toJson(this);
	}

	/**
	 * Converts this object to a Base64URL-encoded JSON string.
	 * 
	 * @return Base64URL-encoded JSON string
	 */
	public String toJSONB64() {
		return Base64URLHelper.encode((this.toJSON()).getBytes());
	}

	
}
