/*
 * Pairs an application ID with the key IDs registered for it and maps the pair to and from JSON
 * with Gson, using "appID" and "keyIDs" as keys.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.AppLabels;
import com.dalleria.oms.asm.context.FailAuthContext;

import java.util.Arrays;

public class AppRegistration {

	private String appID;

	private String[] keyIDs;

	/**
	 * Gson uses this no-argument constructor in parse and then fills the fields from the JSON.
	 */
	public AppRegistration() {
	}


	public AppRegistration(String appID, String[] keyIDs) {
		this.appID = appID;
		// The array is stored as given, not copied, so later changes by the caller show up here
		// and in toJson.
		this.keyIDs = keyIDs;
	}


	public String getAppID() {
		return appID;
	}


	public String[] getKeyIDs() {

		return keyIDs;
	}


	public void setAppID(String appID) {
		this.appID = appID;
	}


	public void setKeyIDs(String[] keyIDs) {

		this.keyIDs = keyIDs;
	}


	public static AppRegistration parse(String json) throws Exception {

		Gson gson = new GsonBuilder().create();

		AppRegistration AppRegistration = null;

		try {
			AppRegistration = gson.fromJson(json, AppRegistration.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(AppLabels.unscrambleString(""));
		}

		return AppRegistration;
	}


	public String toJson() {
		Gson gson = new GsonBuilder().create();

		return gson.toJson(this);
	}


	public String toPrettyJson() {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		return gson.toJson(this);
	}


	@Override
	public String toString() {
		return FailAuthContext.unscrambleString("")
				+ appID
				+ AppLabels.unscrambleString("")
				+ Arrays.toString(keyIDs)
				+ FailAuthContext.unscrambleString("");
	}

}
