package com.sz.fspmobile.interfaces;

import org.json.JSONObject;

/**
 * FSP Web Page
 */
public interface FSPWebPage {
	
	/**
	 * Open Popup Dialog
	 * 
	 * @param url URL
	 * @param modal Modal 여부
	 * @param options Option
	 * @param queueable Queue 여부
	 */
	public void openPopup(
			final String url, 
			final boolean modal, 
			final String options, 
			final boolean queueable);

	/**
	 * Call WebMain Method
	 * <p><pre>
	 * param
	 * 	{
	 * 		method: Method(function name),
	 * 		param: Parameter(ex: "'Com2S'", "'Com2S', true, 10")
	 * 		callback: Callback function (Default: null)
	 * 		callback_param: ex: "'Com2S', true, 10" (Default:null)
	 * 		runtype: New Script run type (ex: "R":Reference, "S":Single, "N":New)
	 * 	}
	 * </pre></p>
	 * 
	 * @param script Web Main Script
	 */
	public void callWebMainMethod(
			final JSONObject script);
	
	/**
	 * Link Menu
	 * @param menuID Menu ID
	 * @param option Option
	 */
	public void linkPage(
			final String menuID, 
			final String option);

	/**
	 * Close Page
	 * 
	 * @param formUpdate FSP Form Update 여부
	 * @param upMenuUpdate Up Menu 데이터 Update 여부
	 * @param upMenuInfo Up Menu 데이터 Update 정보
	 */
	public void closePage(
			final boolean formUpdate, 
			final boolean upMenuUpdate, 
			final String upMenuInfo);

}
