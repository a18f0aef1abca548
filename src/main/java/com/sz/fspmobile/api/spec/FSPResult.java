/*
 * Holds the outcome of an api call and writes it as JavaScript for the page. The code is an
 * ErrorCode ordinal or a raw int. The message is either plain text or the toString of a JSONArray
 * or JSONObject, in which case the jsonObject flag is set. getJsonString gives an object literal
 * with the message escaped. getCallbackString wraps that literal in a call to
 * fsp.mobile.h.executeCallback under a callback id.
 */
package com.sz.fspmobile.api.spec;

import org.json.JSONArray;
import org.json.JSONObject;

public class FSPResult {
    /**
     * The declaration order fixes each code's number: OK is 0 and ERROR is 7.
     */
    public static enum ErrorCode{ OK, NO_RESULT, API_NOT_FOUND, INVALID_ACCESS, INSTANTITAION_ERROR, INVALID_METHOD, JSON_ERROR, ERROR }

    /**
     * Has the same order as ErrorCode and is indexed by ordinal; for example, JSON_ERROR has
     * ordinal 6 and maps to "Json error".
     */
    public static String[] ReturnCodeString = new String[]{"OK", "No Result", "Class not found for api", "Invalid access", "Instantitation error", "Invalid method", "Json error", "Error"};

    private int 					errorCode;

    private String 					resultMessage;

    /**
     * When set, the flag is written into the output for the script side to read.
     */
    private boolean					keepCallback	= false;

    private boolean                 jsonObject      = false;

    public FSPResult(ErrorCode code, String resultMessage )  {
        this.errorCode = code.ordinal();
        this.resultMessage =  resultMessage;
    }

    public FSPResult(int code, String resultMessage )  {
        this.errorCode = code;
        this.resultMessage =  resultMessage;
    }

    /**
     * The array is stored as its JSON text, and the jsonObject flag marks it so.
     */
    public FSPResult(ErrorCode code, JSONArray message) {
        this.errorCode = code.ordinal();
        this.resultMessage = message.toString();
        this.setJsonObject(true);
    }

    public FSPResult(ErrorCode code, JSONObject messgae) {
        this.errorCode = code.ordinal();
        this.resultMessage = messgae.toString();
        this.setJsonObject(true);
    }

    public FSPResult(ErrorCode code )  {
        this(code, ReturnCodeString[code.ordinal()]);
    }

    public int getResultCode() {
        return errorCode;
    }

    public boolean isKeepCallback() {
        return keepCallback;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    /**
     * Builds a script object literal rather than strict JSON: keys are unquoted and the message is
     * in single quotes. For code 0 and message it's, the result is {errorCode:0, message:'it\'s',
     * keepCallback:false, jsonObject:false}. A null message becomes 'null'.
     */
    public String getJsonString(){
        StringBuffer buf = new StringBuffer("");
        buf.append("{errorCode:");
        buf.append(this.errorCode);
        buf.append(", message:'");
        buf.append(escapeJsString(this.resultMessage));
        buf.append("', keepCallback:");
        buf.append(this.keepCallback);
        buf.append(", jsonObject:");
        buf.append(this.jsonObject);
        buf.append("}");
        return buf.toString();
    }

    public String getCallbackString( String callbackId ){
        StringBuffer buf = new StringBuffer("");
        // The try/catch means an error thrown by the page callback is logged to the console
        // instead of escaping the injected script.
        buf.append("try { ");
        buf.append("fsp.mobile.h.executeCallback('");
        buf.append(callbackId);
        buf.append("', ");
        buf.append(getJsonString());
        buf.append(");");
        buf.append("} catch( e ) {");
        buf.append("console.log('occurs error in callback: ");
        buf.append(callbackId);
        buf.append(" ' + e);");
        buf.append("}");

        return buf.toString();
    }

    public static String getDefaultCallbackString( String callbackId ){
        StringBuffer buf = new StringBuffer("");
        buf.append("try { ");
        buf.append("fsp.mobile.h.executeCallback('");
        buf.append(callbackId);
        buf.append("', ");
        // Fixed success literal; errorCode 0 matches ErrorCode.OK.
        buf.append("{errorCode : 0, message: 'ok'}");
        buf.append(");");
        buf.append("} catch( e ) {");
        buf.append("console.log('occurs error in callback: ");
        buf.append(callbackId);
        buf.append("' + e);");
        buf.append("}");

        return buf.toString();
    }

    private static String escapeJsString(String s) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                case '<': sb.append("\\u003C"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public boolean isJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(boolean jsonObject) {
        this.jsonObject = jsonObject;
    }
}
