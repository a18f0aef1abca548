/*
 * Holds a command ID and a list of authenticator IDs and writes them with org.json as one object.
 * The object has one key/value pair taken from unscramble calls and an array with one single-key
 * object per list element; the keys also come from TrustedFacets and Authenticator unscramble
 * calls.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.priretec.fido.uaf.application.Authenticator;
import com.priretec.fido.uaf.protocol.TrustedFacets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AAIDDetailContext implements JsonConvertible {
	private String commandID;
	private String[] AAIDList;
	
	public AAIDDetailContext(){		
	}
	
	public void setCommandID(String commandID) {
		this.commandID = commandID;
	}
	
	public void setAAIDList(String[] AAIDList) {
		this.AAIDList = AAIDList;
	}
	
	public String getCommandID() {
		return this.commandID;
	}
	
	public String[] getAAIDList() {
		return this.AAIDList;
	}

	@Override
	public String toJSON() {
		String result = "";
		
		try{			
			JSONObject json = new JSONObject();
			json.put(TrustedFacets.unscramble(""), Authenticator.unscramble(""));
			
			JSONArray jsonArray = new JSONArray();
			// AAIDList must be set before this call, because only JSONException is caught and a
			// JSON failure leaves the empty-string result. Element i of the list becomes element i
			// of the array.
			for(int i=0;i<AAIDList.length;i++){
				JSONObject aaidJSON = new JSONObject();
				aaidJSON.put(TrustedFacets.unscramble(""), this.AAIDList[i]);
				jsonArray.put(i, aaidJSON);
			}
			json.put(Authenticator.unscramble(""), jsonArray);
			
			result = json.toString();
				
		}catch(JSONException e){
			// on failure an empty string is returned
		}
		return result;
	}

}
