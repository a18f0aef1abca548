/*
 * Parses a server response into result code, message and data with org.json, keeping resultData as
 * a raw JSON string. getResultDataByName parses that string again on each call to fetch one named
 * value. Both fromJSON and the lookup log their steps through OnePassLogger, and the lookup turns
 * failures into a null result.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.google.gson.JsonSyntaxException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.tokenmanager.AesCipher;

import org.json.JSONObject;

public class CustomDataResContext implements JsonConvertible {
    private static final String CLASS_NAME = "CustomDataResContext";
    private String resultCode;
    private String resultMsg;
    /**
     * Held as text rather than as an object; it must itself be a JSON object string for
     * getResultDataByName to find any value.
     */
    private String resultData;

    public CustomDataResContext() {
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getResultDataByName(String dataName){
        OnePassLogger.i(CLASS_NAME,AesCipher.unscramble(""), AesCipher.unscramble("") + dataName);
        String value = null;
        try{
            // Parses again on every call. An unset resultData, text that is not a JSON object, or
            // a missing key all land in the catch, get logged with the requested name, and give
            // null.
            JSONObject jObj = new JSONObject(resultData);
            value = jObj.getString(dataName);
        } catch(Exception e) {
            OnePassLogger.e(CLASS_NAME, AesCipher.unscramble(""), AesCipher.unscramble("") + e.getMessage());
            OnePassLogger.e(CLASS_NAME, AesCipher.unscramble(""), AesCipher.unscramble("") + dataName);
        }
        OnePassLogger.d(CLASS_NAME,AesCipher.unscramble(""), AesCipher.unscramble(""));

        return value;
    }

    public String getResultData(){
        return resultData;
    }

    public void setResultCode(String resultCode){
        this.resultCode=resultCode;
    }
    public void setResultMsg(String resultMsg){
        this.resultMsg=resultMsg;
    }
    public void setResultData(String resultData){
        this.resultData=resultData;
    }

    /**
     * Keys absent from the input leave their fields null, so for example a response with only
     * resultCode yields null message and data.
     */
    public static CustomDataResContext fromJSON(String customDataRes) throws Exception{
        CustomDataResContext customDataResContext = null;

        OnePassLogger.d(CLASS_NAME,AesCipher.unscramble(""), AesCipher.unscramble(""));
        OnePassLogger.i(CLASS_NAME,AesCipher.unscramble(""), AesCipher.unscramble("") + customDataRes);
        try{
            customDataResContext = new CustomDataResContext();
            JSONObject s = new JSONObject(customDataRes);
            // Each present key is read with getString. For example,
            // {"resultCode":"ok","resultData":"{...}"} sets resultCode and resultData and leaves
            // resultMsg null.
            if(s.has("resultCode")){
                customDataResContext.setResultCode(s.getString("resultCode"));
            }
            if(s.has("resultMsg")){
                customDataResContext.setResultMsg(s.getString("resultMsg"));
            }
            if(s.has("resultData")){
                customDataResContext.setResultData(s.getString("resultData"));
            }
        } catch(JsonSyntaxException jse){
            OnePassLogger.e(CLASS_NAME,AesCipher.unscramble(""), AesCipher.unscramble("") + jse.getMessage());
            OnePassLogger.d(CLASS_NAME,AesCipher.unscramble(""), AesCipher.unscramble(""));
            // Rethrows as a plain Exception that carries only the original message, not the cause.
            throw new Exception(jse.getMessage());
        }
        OnePassLogger.d(CLASS_NAME,AesCipher.unscramble(""), AesCipher.unscramble(""));
        return customDataResContext;
    }

}
