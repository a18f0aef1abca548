package com.dalleria.oms.asm.context;

import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.utility.GsonHolder;

public class SPassAdditionalDataContext {
	/**
	 * The capitalised name is the JSON key fromJSON matches, so renaming it stops the value from
	 * being read.
	 */
	private String SubjectDN;
	
	public void setSubjectDN(String SubjectDN) {
		this.SubjectDN = SubjectDN;
	}
	
	public String getSubjectDN() {
		return this.SubjectDN;
	}
	
	/**
	 * Parses a JSON string into a SPassAdditionalDataContext.
	 * 
	 * @param content JSON string
	 * @return parsed SPassAdditionalDataContext
	 * @exception JsonSyntaxException if the input is not valid JSON
	 */
	public static SPassAdditionalDataContext fromJSON(String content) throws JsonSyntaxException
	{
		// A missing key leaves SubjectDN null. Gson returns null for null or empty content.
		return GsonHolder.gson.fromJson(content, SPassAdditionalDataContext.class);
	}
	
}
